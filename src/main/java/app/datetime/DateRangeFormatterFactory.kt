package app.datetime

/**
 * Produces a formatter configured from current app settings at call time.
 */
interface DateRangeFormatterFactory {
    fun create(): DateRangeFormatter
}
