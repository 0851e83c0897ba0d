/*
 * Turns optional start and end times into text; two methods return a pair of strings, while
 * formatRangeWithFallback returns one string.
 */
package app.datetime

import java.time.ZonedDateTime

interface DateRangeFormatter {
    fun formatTimeRange(start: ZonedDateTime?, end: ZonedDateTime?): Pair<String, String>
    fun formatRangeWithFallback(
        startTime: ZonedDateTime?,
        endTime: ZonedDateTime?,
        fallback: String?,
    ): String
    fun formatDateRange(startTime: ZonedDateTime?, endTime: ZonedDateTime?): Pair<String, String>
}
