/*
 * Maps theme gradient angles onto the eight fixed GradientDrawable orientations and sets a thin
 * stroke whose width comes from screen density; ViewUtils only forwards to GradientUtils.
 */
package viewutil

import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import kotlin.math.roundToInt

/**
 * Sets the stroke colour of a gradient background (a 1dp stroke, as the themed headers draw it).
 */
fun GradientDrawable.setStrokeColor(color: Int) {
    // The stroke width is the system display density rounded to whole pixels and never below 1:
    // density 2.625 gives 3px, and 0.4 rounds to 0, which is then raised to 1px.
    setStroke(Resources.getSystem().displayMetrics.density.roundToInt().coerceAtLeast(1), color)
}

/**
 * Theme gradient angles (degrees, multiples of 45 as in a drawable's gradient android:angle) on a
 * GradientDrawable: 0 runs left to right, 90 bottom to top.
 */
object GradientUtils {

    private val orientations = arrayOf(
        GradientDrawable.Orientation.LEFT_RIGHT,
        GradientDrawable.Orientation.BL_TR,
        GradientDrawable.Orientation.BOTTOM_TOP,
        GradientDrawable.Orientation.BR_TL,
        GradientDrawable.Orientation.RIGHT_LEFT,
        GradientDrawable.Orientation.TR_BL,
        GradientDrawable.Orientation.TOP_BOTTOM,
        GradientDrawable.Orientation.TL_BR
    )

    fun setAngle(gradient: GradientDrawable, angle: Int) {
        // The angle is first wrapped into 0..359 and then divided by 45: -90 wraps to 270, index
        // 6, TOP_BOTTOM; 100 truncates to index 2, BOTTOM_TOP; 360 wraps to index 0.
        gradient.orientation = orientations[((angle % 360 + 360) % 360) / 45]
    }
}

object ViewUtils {

    fun applyGradientAngle(gradient: GradientDrawable, angle: Int) = GradientUtils.setAngle(gradient, angle)
}
