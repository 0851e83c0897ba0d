/*
 * Builds two-row ColorStateList tints for buttons and input hints, where the first matching row
 * wins and an empty row is the fallback. Button tints pair a theme-derived disabled color with the
 * caller's color.
 */
package app.product

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.TypedValue
import android.widget.Button
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import com.google.android.material.textfield.TextInputLayout
import kotlin.math.roundToInt

/**
 * A negative attribute id means the state must be absent, so this row matches views that are not
 * enabled.
 */
private val DISABLED_STATE_SET = intArrayOf(-android.R.attr.state_enabled)
private val FOCUSED_STATE_SET = intArrayOf(android.R.attr.state_focused)
/**
 * An empty set matches every state, so it must be the last row.
 */
private val EMPTY_STATE_SET = IntArray(0)

// The theme's normal button color faded by the theme's disabled alpha.
private fun Context.disabledTintColor(): Int {
    val disabledAlphaValue = TypedValue()
    theme.resolveAttribute(android.R.attr.disabledAlpha, disabledAlphaValue, true)
    val disabledAlpha = disabledAlphaValue.float
    val disabledTextColor = resolveThemeColor(android.R.attr.colorButtonNormal)
    // For example, alpha 255 with disabledAlpha 0.5 gives 127.5, which rounds to 128.
    return ColorUtils.setAlphaComponent(disabledTextColor, (Color.alpha(disabledTextColor) * disabledAlpha).roundToInt())
}

fun Button.setButtonTint(context: Context, color: Int) {
    // If the disabled row came after the fallback, it would never match.
    val tintBackgrounds = arrayOf(DISABLED_STATE_SET, EMPTY_STATE_SET)
    val tintColor = intArrayOf(context.disabledTintColor(), color)
    backgroundTintList = ColorStateList(tintBackgrounds, tintColor)
}

fun TextInputLayout.setHintTextTint(
    @ColorInt defaultColor: Int,
    @ColorInt focusedColor: Int
) {
    // Focused comes first; otherwise the fallback would always win.
    val states = arrayOf(FOCUSED_STATE_SET, EMPTY_STATE_SET)
    val colors = intArrayOf(focusedColor, defaultColor)

    defaultHintTextColor = ColorStateList(states, colors)
}

private fun Context.resolveThemeColor(@AttrRes attr: Int): Int {
    val attributes = obtainStyledAttributes(null, intArrayOf(attr))
    // Index 0 is the only attribute requested; it gives 0 if the attribute is not a color.
    val color = attributes.getColor(0, 0)
    // Recycled before returning, so the array is not read afterwards.
    attributes.recycle()
    return color
}
