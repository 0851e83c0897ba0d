package app.schedule3

import app.filter.FilterManager
import data.catalog.FilterNameSource
import io.reactivex.Observable as r_2
import io.reactivex.ObservableSource as v_2
import iy.c_2
import schedule.FilteredScheduleItemDelegate
import schedule.ScheduleItem
import app.schedule4.BreakItem
import schedule4.SessionEntry
import timing.CountItem

open class FilteredSessionsUseCase(protected open val sessionFiltersUseCase: FilterManager) : FilterNameSource {

    /**
     * Re-evaluates whenever either the items or the active filter changes.
     */
    @Suppress("UNCHECKED_CAST")
    override fun a(upstream: r_2<List<ScheduleItem>>):
            v_2<List<ScheduleItem>> {
        return c_2.a(
            upstream,
            sessionFiltersUseCase.observeFilter()
        ).f0 { (scheduleItems, filter) ->
            scheduleItems.mapNotNull {
                // Only counted session entries that are not breaks are kept; all other items are
                // dropped from the output.
                if (it is CountItem && it is SessionEntry && it !is BreakItem) {
                    // Items failing the filter stay in the list but wrapped as filtered.
                    if (filter(it)) it else
                        FilteredScheduleItemDelegate(it)
                } else {
                    null
                }
            }
        }.l(List::class.java as Class<List<ScheduleItem>>)
    }

    /**
     * The filter source's name is the filter manager's id.
     */
    override fun getName(): String {
        return sessionFiltersUseCase.getId()
    }
}
