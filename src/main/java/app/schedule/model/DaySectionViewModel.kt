/*
 * Marks a day section in the schedule list; its id and its time are both the given day.
 */
package app.schedule.model

import java.time.ZonedDateTime

data class DaySectionViewModel(
    private val day: ZonedDateTime
) : UntimedScheduleItem {
    override val id: Any = time

    override val time: ZonedDateTime
        get() = day
}
