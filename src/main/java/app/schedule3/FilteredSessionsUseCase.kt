/*
 * Applies the FilterManager's current filter to schedule lists. Each upstream list is paired with
 * the latest filter, and sessions that fail it are wrapped in FilteredScheduleItemDelegate. Output
 * re-emits whenever either the items or the filter change.
 */
package app.schedule3

import app.filter.FilterManager
import data.catalog.FilterNameSource
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.rxkotlin.Observables
import schedule.FilteredScheduleItemDelegate
import schedule.ScheduleItem
import app.schedule4.BreakItem
import app.schedule4.SessionItem
import timing.CountItem

open class FilteredSessionsUseCase(protected open val sessionFiltersUseCase: FilterManager) : FilterNameSource {

    @Suppress("UNCHECKED_CAST")
    override fun apply(upstream: Observable<List<ScheduleItem>>):
            ObservableSource<List<ScheduleItem>> {
        return Observables.combineLatest(
            upstream,
            sessionFiltersUseCase.observeFilter()
        ).map { (scheduleItems, filter) ->
            scheduleItems.mapNotNull {
                // Only items that are CountItem and SessionItem but not BreakItem are kept; all
                // others are dropped from the output, not passed through.
                if (it is CountItem && it is SessionItem && it !is BreakItem) {
                    // The filter is invoked as a function; items it rejects stay in the list but
                    // are wrapped.
                    if (filter(it)) it else
                        FilteredScheduleItemDelegate(it)
                } else {
                    null
                }
            }
        }.cast(List::class.java as Class<List<ScheduleItem>>)
    }

    /**
     * The name is the filter manager's id.
     */
    override val name: String
        get() = sessionFiltersUseCase.getId()
}
