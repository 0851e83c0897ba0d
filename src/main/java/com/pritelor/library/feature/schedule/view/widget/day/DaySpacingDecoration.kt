/*
 * Adds the same spacing to the left and right of every item; a changed value shows only after the
 * list lays out again.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class DaySpacingDecoration(var spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = spacing
        outRect.right = spacing
    }
}
