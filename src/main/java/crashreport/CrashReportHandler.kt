/*
 * Installs itself as the JVM-wide default uncaught-exception handler when constructed and
 * remembers the default that was set before. Calls to recordEvent and setCustomKey go to the
 * registered reporters on the supplied executor. Each register call takes the default slot back,
 * saving any handler installed in the meantime. A crash goes first to the saved handlers in
 * insertion order and then to the remembered earlier default.
 */
package crashreport

import java.util.concurrent.Executor

class CrashReportHandler(private val executor: Executor) : CrashReportRegistry {

    private val handlers: MutableSet<Thread.UncaughtExceptionHandler> = LinkedHashSet()
    private val reporters: MutableSet<CrashReporter> = LinkedHashSet()
    /**
     * This is read during construction, before init replaces the default, so it holds the handler
     * that existed before this instance, or null if there was none.
     */
    private val defaultHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    init {
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    private fun captureDefaultHandler() {
        // Keep any handler installed after ours so it is still notified, then take over as default again
        val currentHandler = Thread.getDefaultUncaughtExceptionHandler()
        if (currentHandler != null && this != currentHandler) {
            synchronized(handlers) { handlers.add(currentHandler) }
        }
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    private fun notifyReporters(block: (CrashReporter) -> Unit) {
        synchronized(reporters) {
            // The set is copied under the lock so the executor works over a fixed set. A reporter
            // registered after this point does not get this call.
            val registered = reporters.toSet()

            executor.execute {
                registered.forEach(block)
            }
        }
    }

    override fun register(crashReporter: CrashReporter) {
        synchronized(reporters) {
            // A duplicate reporter throws IllegalArgumentException before anything is added and
            // before the default slot is taken back.
            require(!reporters.contains(crashReporter)) { "CrashReporter already registered" }
            reporters.add(crashReporter)
        }

        captureDefaultHandler()
    }

    override fun uncaughtException(thread: Thread, exception: Throwable) {
        // Bail out when this handler already appears more than once on the current stack
        var reentrant = 0
        // Each stack frame from this class adds one. A second such frame means the handler is
        // running inside itself, so it returns without notifying anyone.
        for (stackTraceElement in thread.stackTrace) {
            if (CrashReportHandler::class.java.name == stackTraceElement.className) {
                reentrant += 1
            }
            if (reentrant > 1) {
                return
            }
        }

        for (handler in handlers) {
            try {
                handler.uncaughtException(thread, exception)
            } catch (ex: Throwable) {
                // A failing handler is passed to the original default handler and the rest are skipped
                defaultHandler?.uncaughtException(thread, ex)
                break
            }
        }

        // This runs whether or not a saved handler failed, so the earlier default always gets the
        // original exception.
        defaultHandler?.uncaughtException(thread, exception)
    }

    override fun recordEvent(key: String) {
        notifyReporters { reporter ->
            reporter.recordEvent(key)
        }
    }

    override fun setCustomKey(key: String, value: Any) {
        notifyReporters { reporter ->
            reporter.setCustomKey(key, value)
        }
    }
}
