package timing

import java.time.ZonedDateTime

/**
 * A representation of a timespan.
 */
interface TimeSpan: CountItem {
    /**
     * Both instants keep their zone, so a span can start and end in different offsets.
     */
    val startTime: ZonedDateTime
    val endTime: ZonedDateTime
}
