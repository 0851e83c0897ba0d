/*
 * A text view that adds a "today" drawable state while its flag is set, so state-based drawables
 * and colors can style the current day.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.content.Context
import android.util.AttributeSet
import com.selbero.azimov.view.AzimovTextView
import schedule.AttrResources

class TodayTextView @kotlin.jvm.JvmOverloads constructor(context: Context,
                                                         attrs: AttributeSet? = null,
                                                         defStyleAttr: Int = 0)
    : AzimovTextView(context, attrs, defStyleAttr) {

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        return if (today) {
            // Asking the superclass for one extra slot leaves room for the single merged today
            // state.
            mergeDrawableStates(super.onCreateDrawableState(extraSpace + 1), STATE_TODAY)
        } else {
            super.onCreateDrawableState(extraSpace)
        }
    }

    fun setToday(isToday: Boolean) {
        // Same-value calls are skipped to avoid needless drawable refreshes.
        if (today != isToday) {
            today = isToday
            // Refreshing makes the framework call onCreateDrawableState again, which then adds or
            // drops the today state.
            refreshDrawableState()
        }
    }

    private var today: Boolean = false

    companion object {
        private val STATE_TODAY = intArrayOf(AttrResources.stateToday)
        const val DRAWABLE_STATE_SIZE = 8
    }
}
