/*
 * Adds reporter registration to crash reporting and uncaught-exception handling.
 */
package crashreport

interface CrashReportRegistry : CrashReporter, Thread.UncaughtExceptionHandler {

    fun register(crashReporter: CrashReporter)
}
