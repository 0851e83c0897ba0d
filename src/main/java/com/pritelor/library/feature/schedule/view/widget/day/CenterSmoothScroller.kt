/*
 * A smooth scroller that scrolls a list until the target item's center lines up with the
 * container's center, with a configurable threshold and minimum duration.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.content.Context
import viewutil.SnappingLinearLayoutManager

/**
 * Smooth scroller that moves the target day to the center of the list
 */
open class CenterSmoothScroller @kotlin.jvm.JvmOverloads
constructor(context: Context,
            position: Int,
            private val THRESHOLD: Int = 8,
            private val MIN_DURATION: Int = 200)
    : SnappingLinearLayoutManager(context, targetPosition = position) {

    // The snap preference is ignored; for example, a view at 100..140 in a box of 0..400 has
    // center 120 against 200, so it moves by 80.
    override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
        val childCenter = viewStart + (viewEnd - viewStart) / 2
        val containerCenter = boxStart + (boxEnd - boxStart) / 2
        return containerCenter - childCenter
    }

    override val threshold: Int get() = THRESHOLD
    override val minDuration: Int get() = MIN_DURATION
}
