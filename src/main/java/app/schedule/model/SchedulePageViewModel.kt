/*
 * Holds one schedule page: items keyed by id, two maps converting between id and list position,
 * page type, filter and auth state, plus a per-instance tracker fed the visible positions.
 */
package app.schedule.model

import app.agenda.ui.ScheduleAdapter
import com.pritelor.library.feature.schedule.view.widget.page.ScheduleAnalyticsTracker
import schedule.AuthenticationState
import schedule.UrlTyped

data class SchedulePageViewModel(val name: String,
                                 val scheduleMap: Map<Any, ScheduleItem>,
                                 val scheduleIdIndexMap: Map<Any?, Int>,
                                 val scheduleIndexIdMap: Map<Int, Any?>,
                                 val pageType: UrlTyped,
                                 val filterId: String?,
                                 val authState: AuthenticationState?) {

    /**
     * Not a constructor parameter, so equals, hashCode and copy ignore it, and each copy gets a
     * fresh tracker.
     */
    private val scrollState: ScheduleAnalyticsTracker = ScheduleAnalyticsTracker()

    fun updateVisiblePositions(visiblePositions: ArrayList<Int>, scheduleListAdapter: ScheduleAdapter) =
        scrollState.trackVisibleItems(visiblePositions, scheduleListAdapter)

    /**
     * Compares only the sets of item ids, not the items or their order.
     */
    infix fun hasSameScheduleIds(other: SchedulePageViewModel): Boolean =
        scheduleMap.keys == other.scheduleMap.keys

}
