/*
 * Attaches one throwable to another as suppressed, using a Throwable.addSuppressed found by
 * reflection. It also hands out a thread-local random int source. The method lookup happens once,
 * when the nested object is first used.
 */
package app.util.exceptions

import app.random.IntSource
import app.random.ThreadLocalRandomSource
import java.lang.reflect.Method

open class ThrowableSuppressor internal constructor() {

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // If no matching method was found, the safe call makes this a no-op.
        ThrowableMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createRecorder(): IntSource {
        return ThreadLocalRandomSource()
    }

    private object ThrowableMethods {
        @JvmField
        val addSuppressedMethod: Method?

        @JvmField
        val getSuppressedMethod: Method?

        init {
            val throwableClass: Class<Throwable> = Throwable::class.java
            val throwableMethods = throwableClass.methods
            // Only the overload that takes exactly one Throwable parameter is accepted.
            addSuppressedMethod = throwableMethods.firstOrNull { method ->
                method.name == "addSuppressed" &&
                    method.parameterTypes.singleOrNull() == Throwable::class.java
            }
            getSuppressedMethod = throwableMethods.firstOrNull { method -> method.name == "getSuppressed" }
        }
    }
}
