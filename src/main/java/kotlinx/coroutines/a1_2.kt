/*
 * Settles a race between resuming and suspending with one atomic decision field. Whichever of j1
 * or o1 first moves _decision away from 0 decides the path. If j1 wins, o1 later reads the final
 * state itself and returns it or throws its exception. If o1 wins, it returns COROUTINE_SUSPENDED
 * and j1 later hands the value to the intercepted x.
 */
package kotlinx.coroutines

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted

class a1_2<T>(
    context: CoroutineContext,
    continuation: Continuation<T>) : kotlinx.coroutines.internal.a0_2<T>(context, continuation) {

    // 0 = undecided, 1 = suspended, 2 = resumed
    @Volatile
    private var _decision: Int = 0

    // moves from undecided to resumed; false when already suspended
    private fun p1(): Boolean {
        // The loop repeats only when the compare-and-set fails; for example, j1 reads 0, o1 sets 1
        // first, and the retry then reads 1 and returns false.
        while (true) { // lock-free loop
            when (_decision) {
                0 -> if (y.compareAndSet(this, 0, 2)) return true
                1 -> return false
                else -> error("Already resumed")
            }
        }
    }

    // moves from undecided to suspended; false when already resumed
    private fun q1(): Boolean {
        while (true) { // lock-free loop
            when (_decision) {
                0 -> if (y.compareAndSet(this, 0, 1)) return true
                2 -> return false
                else -> error("Already suspended")
            }
        }
    }

    override fun j1(o: Any?) {
        // Returning here leaves the result for o1 to read; passing it on as well would deliver it
        // twice.
        if (p1()) return
        kotlinx.coroutines.internal.i_2.c(x.intercepted(), h0_2.a(o, x))
    }

    fun o1(): Any? {
        // A false result means j1 already ran, so the state is final. A d0_2 state is thrown as
        // its exception a, and any other state is returned as the value.
        if (q1()) return COROUTINE_SUSPENDED

        val result = k2_2.h(D0()) // atomic read the state once
        if (result is d0_2) throw result.a
        return result
    }

    override fun c0(o: Any?) {
        j1(o)
    }

    companion object {
        private val y = AtomicIntegerFieldUpdater.newUpdater(
                a1_2::class.java,
                "_decision"
        )
    }
}
