/*
 * Chooses where a schedule page should open relative to the current moment. A requested day other
 * than today is returned as is. Otherwise the page's entries are scanned in map order for the
 * first day section and the first section dated today or later. The entries under that later
 * section are collected, and the result is a day, an item id or Absent.
 */
package app.schedule2

import app.schedule.model.DaySectionViewModel
import app.schedule.model.ScheduleDetails
import app.schedule.model.ScheduleItem
import app.schedule.model.SchedulePageViewModel
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

@Suppress("NestedBlockDepth", "ComplexMethod")
open class NowPositionFinder(private val now: ZonedDateTime) {

    /**
     * Start of the current day in now's zone; sections are compared against this, not against now.
     */
    private val today = now.truncatedTo(ChronoUnit.DAYS)

    /**
     * Returns a day time, the id of the next upcoming item of today, or [Absent].
     */
    open fun findCurrentPosition(
        pageViewModel: SchedulePageViewModel,
        position: PositionIntent?
    ): Any {

        val time = position?.day

        // Today falls through so the result can point at an upcoming item instead.
        if (time != null && !time.isEqual(today)) {
            return time
        }

        var item1: DaySectionViewModel? = null
        var item2: DaySectionViewModel? = null
        val selectedDayItems = mutableListOf<ScheduleItem>()
        var isSelectedDay = false
        for (it in pageViewModel.scheduleMap.values.toList()) {
            if (it is DaySectionViewModel) {
                if (item1 == null) {
                    item1 = it
                }
                // Entries after this section are collected until the next day section, where the
                // loop stops once anything was collected.
                if (item2 == null && !it.time.isBefore(today)) {
                    item2 = it
                    isSelectedDay = true
                    continue
                }
                isSelectedDay = false
            }
            if (!isSelectedDay && selectedDayItems.isNotEmpty()) {
                break
            }
            if (isSelectedDay) {
                selectedDayItems.add(it)
            }
        }

        when {
            item1 == null -> return Absent
            item2 == null -> return Absent
            // A schedule whose first day is after today yields Absent rather than that day.
            item1!!.time.isAfter(today) -> return Absent
            item2!!.time.isAfter(today) -> return item2.time
            item2!!.time.isEqual(today) -> {
                val items = selectedDayItems.mapNotNull { it as? ScheduleDetails }

                // Example: at 14:30, today's items at 10:00 and 15:00 give the 15:00 item's id; if
                // that id is null, today's time is returned.
                val current: ScheduleItem? = items.firstOrNull {
                    it.startTime?.isAfter(now) == true
                }

                if (current != null) {
                    current.id?.let {
                        return it
                    }
                }

                return item2.time
            }
            else -> return Absent
        }
    }

    object Absent
}
