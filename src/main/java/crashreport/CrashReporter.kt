/*
 * Accepts named events and custom key-value pairs for crash reports.
 */
package crashreport

interface CrashReporter {

    fun setCustomKey(key: String, value: Any)

    fun recordEvent(key: String)
}
