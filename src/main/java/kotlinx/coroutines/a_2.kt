package kotlinx.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * Abstract base class for coroutines.
 */
abstract class a_2<in T>(
    context: CoroutineContext,
    initParentJob: Boolean,
    active: Boolean
) : j2_2(active), Continuation<T>, o0_2 {
    init {
        // Runs before w is set, because init blocks and property initialisers run in declaration
        // order.
        if (initParentJob) G0(context[b2_2.o])
    }

    /**
     * This coroutine is itself an element of its own context.
     */
    private val w: CoroutineContext = context + this

    override fun O0(): String {
        // Without a name the base description is used; with name a it becomes "a": followed by it.
        val coroutineName = j0_2.b(w) ?: return super.O0()
        return "\"$coroutineName\":${super.O0()}"
    }

    // routes the final state to l1 or k1
    protected final override fun T0(o: Any?) {
        if (o is d0_2) {
            // Passes both the cause and the handled flag from the exceptional state.
            k1(o.a, o.a())
        } else {
            @Suppress("UNCHECKED_CAST")
            l1(o as T)
        }
    }

    /**
     * Invoked with the value when the coroutine completes normally.
     */
    protected open fun l1(value: T) {}

    /**
     * Invoked with the cause when the coroutine completes exceptionally.
     */
    protected open fun k1(cause: Throwable, handled: Boolean) {}

    // for nicer debugging
    override fun n0(): String =
        "${s0_2.a(this)} was cancelled"

    final override fun resumeWith(result: Result<T>) {
        val state = M0(h0_2.d(result))
        // When M0 returns this marker, j1 is not called.
        if (state === k2_2.b) return
        j1(state)
    }

    final override fun F0(e: Throwable) {
        m0_2.a(w, e)
    }

    protected open fun j1(state: Any?) {
        c0(state)
    }

    final override val context: CoroutineContext
        get() = w

    override fun K(): CoroutineContext = w

    override fun b(): Boolean = super.b()

    fun <R> m1(start: q0_2, receiver: R, block: suspend R.() -> T) {
        // Starts block with this coroutine as its completion, using the strategy given by start.
        start.invoke(block, receiver, this)
    }

}
