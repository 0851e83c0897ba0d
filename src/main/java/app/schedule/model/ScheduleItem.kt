/*
 * Base schedule entry: an optional time and a nullable id of any type.
 */
package app.schedule.model

import java.time.ZonedDateTime

interface ScheduleItem {
    val time: ZonedDateTime?
    val id: Any?
}
