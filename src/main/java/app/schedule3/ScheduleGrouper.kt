/*
 * Groups each emitted list of schedule items into a map by page key, using the overridable
 * keySelector; groupBy keeps the first-seen order of keys and the input order within each group.
 */
package app.schedule3

import app.schedule4.DayPageKey
import app.schedule4.DefaultPageKey
import data.catalog.GroupedFilterUseCase
import io.reactivex.Observable
import io.reactivex.ObservableSource
import schedule.PageKey
import schedule.ScheduleItem

open class ScheduleGrouper : GroupedFilterUseCase {

    private fun groupByKey(sessions: List<ScheduleItem>): Map<PageKey, List<ScheduleItem>> {
        return sessions.groupBy(keySelector)
    }

    override fun apply(upstream: Observable<List<ScheduleItem>>): ObservableSource<Map<PageKey, List<ScheduleItem>>> {
        return upstream.map { sessions -> groupByKey(sessions) }
    }

    /**
     * Items with a startTime2 go under a DayPageKey for that value, and all items without one
     * share DefaultPageKey.
     */
    open val keySelector: (ScheduleItem) -> PageKey
        get() = { scheduleItem -> scheduleItem.startTime2?.let { DayPageKey(it) } ?: DefaultPageKey }
}
