/*
 * Pairs a day with whether it has sessions; it is not itself a ScheduleItem.
 */
package app.schedule.model

import java.time.ZonedDateTime

interface EventDayViewModel {
    val day: ZonedDateTime
    val hasSessions: Boolean
}
