/*
 * Section header for one day. The day serves as both its time and its id, so sections with equal
 * day values are matched as the same row.
 */
package app.today

import app.schedule.model.UntimedScheduleItem
import java.time.ZonedDateTime

data class TodayListSection(
    val title: String,
    private val day: ZonedDateTime,
) : UntimedScheduleItem {

    private val sectionId = day as Any

    override val time: ZonedDateTime get() = day
    override val id: Any get() = sectionId

    override fun toString(): String {
        return "TodayListSectionVM(title=$title, day=$time)"
    }
}
