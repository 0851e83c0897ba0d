/*
 * Maps an EventSinks value to the filter widget that shows it, building a new view with the given
 * Context on each call.
 */
package app.filter2

import android.content.Context
import app.tracking.EventSinks
import com.pritelor.library.feature.filters.view.widget.FilterTreeView
import com.pritelor.library.feature.filters.view.widget.FilterTreeView2
import com.pritelor.library.feature.filters.view.widget.TimeRangeFilterView

open class FilterViewFactory : FilterViewFactory2 {
    /**
     * Any sink other than the three listed yields null, so callers must handle getting no view.
     */
    override fun createView(filterType: EventSinks, context: Context): FilterView? = when {
        filterType == EventSinks.EmptySink -> TimeRangeFilterView(context)
        filterType == EventSinks.SilentSink -> FilterTreeView(context)
        filterType == EventSinks.UnavailableSink -> FilterTreeView2(context)
        else -> null
    }
}
