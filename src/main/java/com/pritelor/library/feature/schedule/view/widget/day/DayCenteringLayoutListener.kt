package com.pritelor.library.feature.schedule.view.widget.day

import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max

/**
 * Waits for Layout pass to be done, then figures out the view width and item count to calculate
 * the correct spacing for the recycler adapter to set items centered on the screen with
 * variable margins.
 */
open class DayCenteringLayoutListener(
    protected open val recyclerView: RecyclerView
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val contentWidth = recyclerView.computeHorizontalScrollRange()
        val adapter = recyclerView.adapter
        // Only decoration index 0 is checked. If that slot holds another decoration type, the cast
        // fails rather than returning null.
        val decoration: DaySpacingDecoration? = recyclerView
            .takeIf { it.itemDecorationCount > 0 }
            ?.getItemDecorationAt(0) as DaySpacingDecoration?

        if (contentWidth > 0 && adapter != null && decoration != null) {
            // Example: a width of 1080 with no padding and a content width of 700 leaves 380 px of
            // free space.
            val emptySpace = recyclerView.measuredWidth - recyclerView.paddingStart - recyclerView.paddingEnd - contentWidth + adapter.itemCount * decoration.spacing * 2
            // The spacing already applied is added back above, and the divisor is the item count.
            // With 7 items the divisor is 7, so 380/7/2 gives 27 px per side.
            val itemsWithSpacing = adapter.itemCount
            val spacing = if (itemsWithSpacing > 0) { max((emptySpace / itemsWithSpacing / 2), 0) } else 0

            // The listener removes itself once it has computed a value. Later layout changes do
            // not recalculate the spacing.
            recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            (recyclerView as? DaySelector)?.canScroll = spacing == 0
            if (decoration.spacing != spacing) {
                decoration.spacing = spacing
                // Offsets are only read on layout, so a full rebind is needed for the new spacing
                // to take effect.
                recyclerView.adapter?.notifyDataSetChanged()
            }
        }
    }
}
