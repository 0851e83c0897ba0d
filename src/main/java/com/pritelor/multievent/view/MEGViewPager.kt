/*
 * A ViewPager whose swipe paging can be switched off: while canScroll is false, both touch
 * overrides return false without calling the superclass, so drags neither get intercepted nor
 * change pages.
 */
package com.pritelor.multievent.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class MEGViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    /**
     * Starts true, so paging works until setCanScroll(false) is called.
     */
    private var canScroll = true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return canScroll && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return canScroll && super.onTouchEvent(ev)
    }

    fun setCanScroll(enabled: Boolean) {
        canScroll = enabled
    }
}
