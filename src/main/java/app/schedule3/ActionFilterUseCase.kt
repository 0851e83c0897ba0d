/*
 * Marks schedule items that no configured action accepts. Each list from upstream is mapped item
 * by item. Any CountedItem whose counts pass no action is wrapped in FilteredScheduleItemDelegate,
 * and every other item passes through unchanged. Actions are looked up by type in a map built
 * once, when the object is created.
 */
package app.schedule3

import app.action.ActionEntry
import app.filter.CountedItem
import data.catalog.FilterNameSource
import io.reactivex.Observable
import io.reactivex.ObservableSource
import schedule.FilteredScheduleItemDelegate
import schedule.ScheduleItem

open class ActionFilterUseCase(actionSet: Set<ActionEntry>) : FilterNameSource {

    /**
     * If two entries share an actionType, associateBy keeps the last one, so earlier duplicates
     * are ignored.
     */
    private val actionsByType = actionSet.associateBy { it.actionType }

    override fun apply(upstream: Observable<List<ScheduleItem>>):
            ObservableSource<List<ScheduleItem>> {
        return upstream.map<List<ScheduleItem>> {
            applyActionFilters(it)
        }
    }

    private fun applyActionFilters(items: List<ScheduleItem>): List<ScheduleItem> {
        return items.map { item ->
            if (item is CountedItem && !isActionVisible(item)) {
                FilteredScheduleItemDelegate(item)
            } else {
                item
            }
        }
    }

    protected open fun isActionVisible(scheduleItem: CountedItem): Boolean {
        val actionCounts = scheduleItem.getCounts()
        // An item with no counts at all counts as not visible, so it gets wrapped.
        if (actionCounts.isEmpty()) return false
        return actionCounts.any { (type, value) ->
            val action = actionsByType[type]
            // An item is visible when at least one count has an action for its type whose function
            // returns true for that count's value. An unknown type or a null function yields
            // false. For counts A=0 and B=3, where only B's function accepts 3, the item stays
            // visible.
            action?.function?.invoke(value) == true
        }
    }
}
