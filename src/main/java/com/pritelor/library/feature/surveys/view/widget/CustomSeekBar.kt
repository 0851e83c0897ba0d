/*
 * Wraps the plain SeekBar callbacks so listeners receive this CustomSeekBar itself, and paints the
 * progress and the thumb in single colors.
 */
package com.pritelor.library.feature.surveys.view.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * The rating slider of a survey: a seek bar whose listener gets this view, with settable indicator
 * (progress) and scrubber (thumb) colours.
 */
open class CustomSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatSeekBar(context, attrs) {

    interface OnProgressChangeListener {
        fun onProgressChanged(seekBar: CustomSeekBar, progress: Int, fromUser: Boolean)

        fun onStartTrackingTouch(seekBar: CustomSeekBar)

        fun onStopTrackingTouch(seekBar: CustomSeekBar)
    }

    fun setOnProgressChangeListener(listener: OnProgressChangeListener?) {
        // There is one listener slot: this replaces any listener set before, including one set
        // through setOnSeekBarChangeListener, and null clears it.
        setOnSeekBarChangeListener(listener?.let {
            object : OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) =
                    it.onProgressChanged(this@CustomSeekBar, progress, fromUser)

                override fun onStartTrackingTouch(seekBar: SeekBar) = it.onStartTrackingTouch(this@CustomSeekBar)

                override fun onStopTrackingTouch(seekBar: SeekBar) = it.onStopTrackingTouch(this@CustomSeekBar)
            }
        })
    }

    fun setIndicatorColor(color: Int) {
        // valueOf gives one color for every state, so a pressed or disabled bar keeps the same
        // progress tint.
        progressTintList = ColorStateList.valueOf(color)
    }

    fun setScrubberColor(color: Int) {
        // The thumb is tinted the same way, one color for all states, apart from the progress
        // tint.
        thumbTintList = ColorStateList.valueOf(color)
    }
}
