/*
 * A schedule item spanning timeStart to timeStop and carrying a session count.
 */
package app.schedule.model

import java.time.ZonedDateTime

interface ScheduleGapViewModel : ScheduleItem {
    val timeStart: ZonedDateTime
    val timeStop: ZonedDateTime
    val sessionCount: Int
}
