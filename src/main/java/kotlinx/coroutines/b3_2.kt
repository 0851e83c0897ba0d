package kotlinx.coroutines

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

private class b3_2(
    private val v: b2_2
) : (Throwable?) -> Unit {

    private var x: g1_2? = null

    /**
     * The thread to interrupt is the one that created this object, not the one running invoke.
     */
    private val w = Thread.currentThread()

    // 0: initial, 1: finished and handler disposed, 2: interrupting, 3: interrupted
    @Volatile
    private var _state = 0

    fun d() {
        // Registered first, so invoke may already run before the loop below.
        x = v.I(true, true, this)

        while(true){ // lock-free loop on state
            when (val state = _state) {
                // Compare-and-set from 0 to 0 only confirms no cancellation raced in.
                0 -> if (y.compareAndSet(this, state, 0)) return
                // Cancellation arrived during registration; the interrupt is being or has been
                // delivered.
                2, 3 -> return
                else -> b(state)
            }
        }
    }

    fun a() {
        while (true) { // lock-free loop on state
            when (val state = _state) {
                0 -> if (y.compareAndSet(this, state, 1)) {
                    // Disposed only after winning the move to 1, so invoke can no longer
                    // interrupt.
                    x?.dispose()
                    return
                }
                // Busy-waits until invoke sets 3.
                2 -> {
                    // wait until the interrupt has been delivered
                }
                3 -> {
                    // Clears the interrupt set by invoke so it does not reach later code on this
                    // thread.
                    Thread.interrupted() // clear interrupted state
                    return
                }
                else -> b(state)
            }
        }
    }

    // it is executed if cancellation happens while blocked on the thread
    override fun invoke(cause: Throwable?) {
        while (true) { // lock-free loop on state
            when (val state = _state) {
                0 -> if (y.compareAndSet(this, state, 2)) break
                1, 2, 3 -> return
                else -> b(state)
            }
        }
        w.interrupt()
        // A plain write suffices: only the thread that moved the state to 2 gets here.
        _state = 3
    }

    private fun b(state: Int): Nothing = error("Illegal state $state")

    companion object {
        private val y = AtomicIntegerFieldUpdater.newUpdater(
                b3_2::class.java,
                "_state"
        )

    }
}
