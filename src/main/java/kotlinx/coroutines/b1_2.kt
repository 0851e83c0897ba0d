/*
 * Runs a dispatched continuation as a scheduled task. run sets a context value, reads the state
 * from h, and resumes the continuation with failure or success. It then restores the context
 * value, calls task.a, and reports anything thrown through f. Subclasses supply h and c, and may
 * override a, d and e.
 */
package kotlinx.coroutines

import kotlin.coroutines.Continuation

abstract class b1_2<T>(@JvmField var x: Int) : kotlinx.coroutines.scheduling.h_2() {
    abstract fun h(): Any?
    open fun a(o: Any?, e: Throwable) {}
    abstract fun c(): Continuation<T>

    /**
     * Returns the exception a of a d0_2 state, and null for every other state, including null.
     */
    open fun d(o: Any?): Throwable? =
       (o as? d0_2)?.a

    @Suppress("UNCHECKED_CAST")
    open fun <T> e(o: Any?): T =
        o as T

    /**
     * If both are non-null, the finally exception is added as suppressed to the first one, which
     * is then reported. cause!! cannot fail because the first check returns when both are null.
     */
    fun f(exception: Throwable?, finallyException: Throwable?) {
        if (exception === null && finallyException === null) return
        if (exception !== null && finallyException !== null) {
            exception.addSuppressed(finallyException)
        }
        val cause = exception ?: finallyException
        val reason = "Fatal exception in coroutines machinery for $this. " +
            "Please read KDoc to 'handleFatalException' method and report this incident to maintainers"
        m0_2.a(c().context, r0_2(reason, cause!!))
    }

    final override fun run() {
        // Captured before the try so that the outer finally can call task.a even when resumption
        // throws.
        val task = w

        var exception: Throwable? = null

        var finallyException: Throwable? = null
        try {
            val delegate = c() as kotlinx.coroutines.internal.h_2<T>
            val continuation = delegate.z
            val countOrElement = delegate.B
            val context = continuation.context
            val oldValue = kotlinx.coroutines.internal.i0_2.c(context, countOrElement)
            // A completion is looked up only when the returned value is not the i0_2.a_5 marker.
            val completion = if (oldValue !== kotlinx.coroutines.internal.i0_2.a_5) {
                j0_2.g(continuation, context, oldValue)
            } else {
                null
            }
            try {
                val jobContext = continuation.context
                val state = h()
                val stateException = d(state)
                // a job is only looked up when the state holds no exception
                val job = if (stateException == null && c1_2.b(x)) jobContext[b2_2.o] else null
                // A job that is present but fails b() makes the continuation resume with that
                // job's t() cause, after a gets the state, instead of resuming with the state.
                if (job != null && !job.b()) {
                    val cause = job.t()
                    a(state, cause)
                    continuation.resumeWith(Result.failure(cause))
                } else {
                    if (stateException != null) {
                        continuation.resumeWith(Result.failure(stateException))
                    } else {
                        continuation.resumeWith(Result.success(e(state)))
                    }
                }
            } finally {
                // The old context value is restored when there is no completion or when its o1
                // returns true.
                if (completion == null || completion.o1()) {
                    kotlinx.coroutines.internal.i0_2.a(context, oldValue)
                }
            }
        } catch (thrown: Throwable) {
            exception = thrown
        } finally {
            try {
                task.a()
            } catch (thrown: Throwable) {
                finallyException = thrown
            }
            f(exception, finallyException)
        }
    }

}
