package app.datetime

/**
 * Produces a formatter configured from current app settings at call time.
 */
interface DateRangeFormatterFactory {
    fun create(): DateRangeFormatter

    /** create() under the name the Java list adapters call. */
    fun get(): DateRangeFormatter = create()

    fun getRangeFormatter(): DateRangeFormatter = create()
}
