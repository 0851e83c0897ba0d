/*
 * Sizes itself in onMeasure from the display width, not from its parent.
 */
package com.pritelor.library.feature.today.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * Empty space of the today header (binding/TodayBinding): as tall as the screen is wide times
 * 9/16; draws nothing.
 */
class ScreenRatioSpace @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = resources.displayMetrics.widthPixels
        // heightMeasureSpec is ignored: a display 1080 pixels wide gives 1080 × 9 / 16 = 607.5,
        // truncated to 607, while the width still follows widthMeasureSpec.
        setMeasuredDimension(getDefaultSize(width, widthMeasureSpec), (width * 9f / 16f).toInt())
    }
}
