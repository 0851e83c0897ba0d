/*
 * A horizontal, non-reversed linear layout manager whose jumps to a position center the item,
 * using the first child's width as the item width, and which turns off predictive item animations.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

open class DaySelectorLayoutManager(context: Context) : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {

    override fun scrollToPosition(position: Int) {
        getChildAt(0)?.also {
            // offset that centers an item as wide as the first child
            val offset = (width / 2) - paddingLeft - (it.width / 2)
            // With no child laid out yet there is no width to center on, so the plain scroll runs
            // instead.
            super.scrollToPositionWithOffset(position, offset)
        } ?: super.scrollToPosition(position)
    }

    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }
}
