/*
 * Contract for filter UI styling: plain color ints, checked/unchecked ColorStateLists, and
 * drawables built from a Context. Drawable getters return nullable values so an implementation can
 * report a resource that failed to load, while the ColorStateList getters are non-null by type.
 * DefaultFilterStyle implements it from theme resources.
 */
package app.ui.theme

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable

interface FilterStyle {
    fun getThumbTint(): ColorStateList
    fun getThumbDrawable(context: Context): Drawable?
    fun getButtonTint(): ColorStateList
    fun getRippleTint(): ColorStateList
    fun getPrimaryColor(): Int
    fun getLightGrayColor(): Int
    fun getCheckedBackground(context: Context): Drawable?
    fun getNormalBackground(context: Context): Drawable?
    fun getSecondaryColor(): Int
    fun getAccentColor(): Int
    fun getDividerColor(): Int
    fun getPrimaryTextColor(): Int
    fun getSurfaceColor(): Int
    fun getIconDrawable(context: Context): Drawable?
    fun getSelectorDrawable(context: Context): Drawable?
    fun getDarkGrayColor(): Int
    fun getStrokeColor(): Int
    fun getIconTint(): ColorStateList
    fun getIndicatorDrawable(context: Context): Drawable?
    fun getBorderColor(): Int
    fun getOutlineColor(): Int
    fun getBackgroundColor(): Int
}
