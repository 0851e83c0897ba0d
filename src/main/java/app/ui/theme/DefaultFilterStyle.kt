/*
 * Resolves the filter screen's colors once at construction and turns them into the tints and
 * drawables that FilterStyle hands to filter widgets. Each color comes either straight from a
 * theme resource or through resolveColor, which lets a color named after the resource, or one of
 * the filters_* named colors, replace it. Public getters build new ColorStateLists and drawables
 * on every call. They mostly read the cached colors through protected open getters, so a subclass
 * can change one color by overriding its getter. Tinting goes through tintDrawable, which picks
 * the blend API by platform level.
 */
package app.ui.theme

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import app.content.Theme
import app.schedule.ColorResources
import app.schedule.DrawableResources
import app.schedule.IdResources

/**
 * All colors are vals read in the constructor, so a theme change after creation shows only in a
 * new instance.
 */
open class DefaultFilterStyle(context: Context) : FilterStyle {
    /**
     * These nullable named colors serve as fallbacks for resolveColor. They are declared before
     * the fields that read them because property initializers run in declaration order.
     */
    private val filtersPrimaryColor = Theme.getColorByName(
        context,
        "filters_primary_color",
        false
    )
    private val filtersSecondaryColor = Theme.getColorByName(
        context,
        "filters_secondary_color",
        false
    )
    private val filtersDarkGrayColor = Theme.getColorByName(
        context,
        "filters_dark_gray",
        false
    )
    private val filtersLightGrayColor = Theme.getColorByName(
        context,
        "filters_light_gray",
        false
    )
    private val filtersSecondaryAltColor = Theme.getColorByName(
        context,
        "filters_secondary_color",
        false
    )

    private val primaryColor = resolveColor(context, ColorResources.filterPrimary, filtersPrimaryColor)
    private val secondaryColor = resolveColor(context, ColorResources.filterSecondary, filtersSecondaryColor)
    /**
     * Fields set with Theme.getColor take the resource value only, with no named-color override.
     */
    private val textColor = Theme.getColor(context, ColorResources.filterUnchecked)
    private val primaryTextColor = Theme.getColor(context, ColorResources.filterPrimaryText)
    private val dividerColor = Theme.getColor(context, ColorResources.filterAccent)
    private val secondaryAltColor = resolveColor(context, ColorResources.filterDivider, filtersSecondaryColor)
    private val iconColor = resolveColor(context, ColorResources.filterChecked, filtersSecondaryColor)
    private val surfaceColor = Theme.getColor(context, ColorResources.filterSurface)
    private val darkGrayColor = Theme.getColor(context, ColorResources.filterDarkGray)
    private val lightGrayColor = resolveColor(context, ColorResources.filterLightGray, filtersLightGrayColor)
    private val strokeColor = Theme.getColor(context, ColorResources.filterStroke)
    private val iconCheckedColor = resolveColor(context, ColorResources.filterIconChecked, filtersSecondaryColor)
    private val selectorStrokeColor = resolveColor(context, ColorResources.filterSelectorStroke, filtersPrimaryColor)
    private val selectorIconColor = Theme.getColor(context, ColorResources.filterSelectorIcon)
    private val borderColor = resolveColor(context, ColorResources.filterBorder, filtersSecondaryColor)
    private val outlineColor = Theme.getColor(context, ColorResources.filterOutline)
    private val checkedStrokeColor = resolveColor(context, ColorResources.filterCheckIcon, filtersPrimaryColor)
    private val iconDarkColor = resolveColor(context, ColorResources.filterIconUnchecked, filtersSecondaryColor)
    private val normalBackgroundTint = Theme.getColor(context, ColorResources.filterNormalBackground)
    /**
     * switchTrackColor and switchThumbColor read filterChecked and filterUnchecked plainly, while
     * iconColor passes filterChecked through resolveColor.
     */
    private val switchTrackColor = Theme.getColor(context, ColorResources.filterChecked)
    private val switchThumbColor = Theme.getColor(context, ColorResources.filterUnchecked)
    private val checkedTrackColor = resolveColor(context, ColorResources.filterButtonChecked, filtersSecondaryColor)
    private val uncheckedTrackColor = resolveColor(context, ColorResources.filterButtonUnchecked, filtersSecondaryColor)
    private val checkedThumbColor = resolveColor(context, ColorResources.filterRippleChecked, filtersSecondaryColor)
    private val fillDarkColor = resolveColor(context, ColorResources.filterRippleUnchecked, filtersDarkGrayColor)
    private val checkedColor = resolveColor(context, ColorResources.filterCheckedOverlay, filtersSecondaryAltColor)
    private val selectorPressedColor = Theme.getColor(context, ColorResources.filterSelectorPressed)
    private val gradientStartColor = Theme.getColor(context, ColorResources.filterGradientStart)
    private val gradientEndColor = Theme.getColor(context, ColorResources.filterGradientEnd)
    private val backgroundColor = Theme.getColor(context, ColorResources.filterBackground)

    // A color named after the resource wins, then the given fallback, then the resource itself.
    protected fun resolveColor(context: Context, colorId: Int, fallback: Int?): Int {
        // Example for primaryColor: a theme color under filterPrimary's resource name is returned
        // if present. Otherwise filters_primary_color is returned if defined, and otherwise
        // filterPrimary's own value. The function reads no fields, so it works when called from
        // the property initializers above.
        val overrideKey = Theme.getResourceName(colorId)
        val override = Theme.getColorByName(context, overrideKey, false)
        return override ?: fallback ?: Theme.getColor(context, colorId)
    }

    /**
     * Sets the filter on the drawable passed in rather than on a copy; SRC_IN keeps the drawable's
     * alpha shape and replaces its colors with the given one.
     */
    fun tintDrawable(drawable: Drawable, color: Int) {
        // BlendModeColorFilter exists only from API 29 (Q); older devices use the deprecated
        // PorterDuff overload with the same SRC_IN effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            drawable.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_IN)
        } else {
            @Suppress("DEPRECATION")
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * The checked state maps to switchTrackColor and everything else to switchThumbColor.
     * ColorStateList takes the first matching state set, and a negated attribute matches its
     * absence. The fields are read directly, so only overriding this method changes it.
     */
    override fun getThumbTint(): ColorStateList {
        return ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            ),
            intArrayOf(switchTrackColor, switchThumbColor)
        )
    }

    /**
     * The resource must exist and be a GradientDrawable, since the plain cast throws otherwise.
     * Its colors become a gradient from getGradientStartColor to getGradientEndColor.
     */
    override fun getThumbDrawable(context: Context): Drawable {
        val background = ContextCompat.getDrawable(context, DrawableResources.filterThumbBackground) as GradientDrawable
        background.colors = intArrayOf(getGradientStartColor(), getGradientEndColor())
        return background
    }

    /**
     * Same checked/unchecked layout as getThumbTint, but the colors come from the overridable
     * getCheckedTrackColor and getUncheckedTrackColor.
     */
    override fun getButtonTint(): ColorStateList {
        return ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            ),
            intArrayOf(getCheckedTrackColor(), getUncheckedTrackColor())
        )
    }

    /**
     * Checked uses getCheckedThumbColor and unchecked uses getFillDarkColor, both overridable.
     */
    override fun getRippleTint(): ColorStateList {
        return ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            ),
            intArrayOf(getCheckedThumbColor(), getFillDarkColor())
        )
    }

    /**
     * Stacks the tinted checked overlay above a normal background, so the checked look keeps the
     * normal fill beneath it. Returns null when either resource cannot be loaded.
     */
    override fun getCheckedBackground(context: Context): Drawable? {
        val normalBackground = getNormalBackground(context)
        val selectedBackground = ContextCompat.getDrawable(context, DrawableResources.filterCheckedOverlay)
        if (selectedBackground != null) {
            tintDrawable(selectedBackground, getCheckedColor())
        }
        return if (normalBackground != null && selectedBackground != null) {
            LayerDrawable(
                arrayOf(getNormalBackground(context), selectedBackground)
            )
        } else {
            null
        }
    }

    /**
     * Loads a new drawable on each call and tints it with getNormalBackgroundTint; returns null if
     * the resource is missing.
     */
    override fun getNormalBackground(context: Context): Drawable? {
        val background = ContextCompat.getDrawable(context, DrawableResources.filterNormalBackground)
        if (background != null) {
            tintDrawable(background, getNormalBackgroundTint())
        }
        return background
    }

    override fun getPrimaryColor(): Int {
        return primaryColor
    }

    override fun getLightGrayColor(): Int {
        return lightGrayColor
    }

    override fun getSecondaryColor(): Int {
        return secondaryColor
    }

    /**
     * The accent comes from the filterAccent resource, held in the field named dividerColor.
     * getDividerColor below returns the value resolved from filterDivider.
     */
    override fun getAccentColor(): Int {
        return dividerColor
    }

    override fun getDividerColor(): Int {
        return secondaryAltColor
    }

    override fun getPrimaryTextColor(): Int {
        return primaryTextColor
    }

    override fun getSurfaceColor(): Int {
        return surfaceColor
    }

    override fun getDarkGrayColor(): Int {
        return darkGrayColor
    }

    override fun getStrokeColor(): Int {
        return strokeColor
    }

    /**
     * DrawableCompat.wrap lets setTint work on older platform levels. The tint comes from
     * getCheckedStrokeColor, and the result is null when the check resource is missing.
     */
    override fun getIconDrawable(context: Context): Drawable? {
        val checkDrawable = ContextCompat.getDrawable(context, DrawableResources.filterCheck)
        return if (checkDrawable != null) {
            val wrapped = DrawableCompat.wrap(checkDrawable)
            if (wrapped != null) {
                DrawableCompat.setTint(wrapped, getCheckedStrokeColor())
                wrapped
            } else null
        } else null
    }

    /**
     * Builds a pressed/normal selector from two separately loaded copies of the same layered
     * resource. mutate() gives each copy its own state, so styling the pressed copy does not carry
     * over into the normal one.
     */
    override fun getSelectorDrawable(context: Context): Drawable? {
        // If the resource is not a LayerDrawable, as? yields null and the pressed state gets no
        // drawable. A layer id that is absent is skipped. In the pressed copy, both the 1-pixel
        // stroke and the icon use getSelectorPressedColor.
        val highlight = ContextCompat.getDrawable(context, DrawableResources.filterSelector)?.mutate() as? LayerDrawable
        highlight?.findDrawableByLayerId(IdResources.strokeLayer)?.let { layer ->
            (layer as? GradientDrawable)?.setStroke(1, getSelectorPressedColor())
        }
        highlight?.findDrawableByLayerId(IdResources.iconLayer)?.let { layer ->
            tintDrawable(layer, getSelectorPressedColor())
        }

        // The normal copy strokes with getSelectorStrokeColor and tints the icon layer with
        // getSelectorIconColor.
        val normal = ContextCompat.getDrawable(context, DrawableResources.filterSelector)?.mutate() as? LayerDrawable
        normal?.findDrawableByLayerId(IdResources.strokeLayer)?.let { layer ->
            (layer as? GradientDrawable)?.setStroke(1, getSelectorStrokeColor())
        }
        normal?.findDrawableByLayerId(IdResources.iconLayer)?.let { layer ->
            tintDrawable(layer, getSelectorIconColor())
        }

        // StateListDrawable uses the first state set that matches. The pressed entry must
        // therefore precede the empty set, which matches every state and acts as the default.
        val selector = StateListDrawable()
        selector.addState(intArrayOf(android.R.attr.state_pressed), highlight)
        selector.addState(intArrayOf(), normal)
        return selector
    }

    /**
     * Checked icons use getIconCheckedColor; all other states use getIconDarkColor.
     */
    override fun getIconTint(): ColorStateList {
        return ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            ),
            intArrayOf(getIconCheckedColor(), getIconDarkColor())
        )
    }

    /**
     * Checked shows filterIndicatorChecked tinted with getIconColor; otherwise
     * filterIndicatorUnchecked is shown, tinted with getTextColor. The empty set is added last as
     * the default, and either entry is null if its resource is missing.
     */
    override fun getIndicatorDrawable(context: Context): Drawable? {
        val checked = ContextCompat.getDrawable(context, DrawableResources.filterIndicatorChecked)
        checked?.setTint(getIconColor())
        val unchecked = ContextCompat.getDrawable(context, DrawableResources.filterIndicatorUnchecked)
        unchecked?.setTint(getTextColor())
        val selector = StateListDrawable()
        selector.addState(intArrayOf(android.R.attr.state_checked), checked)
        selector.addState(intArrayOf(), unchecked)
        return selector
    }

    override fun getBorderColor(): Int {
        return borderColor
    }

    override fun getOutlineColor(): Int {
        return outlineColor
    }

    override fun getBackgroundColor(): Int {
        return backgroundColor
    }

    /**
     * These protected open getters feed the public builders above. Overriding one changes every
     * result that reads it; for example, getCheckedTrackColor feeds getButtonTint.
     */
    protected open fun getIconCheckedColor(): Int {
        return iconCheckedColor
    }

    protected open fun getUncheckedTrackColor(): Int {
        return uncheckedTrackColor
    }

    protected open fun getCheckedTrackColor(): Int {
        return checkedTrackColor
    }

    protected open fun getFillDarkColor(): Int {
        return fillDarkColor
    }

    protected open fun getCheckedThumbColor(): Int {
        return checkedThumbColor
    }

    protected open fun getNormalBackgroundTint(): Int {
        return normalBackgroundTint
    }

    protected open fun getCheckedColor(): Int {
        return checkedColor
    }

    protected open fun getCheckedStrokeColor(): Int {
        return checkedStrokeColor
    }

    protected open fun getSelectorPressedColor(): Int {
        return selectorPressedColor
    }

    protected open fun getGradientStartColor(): Int {
        return gradientStartColor
    }

    protected open fun getGradientEndColor(): Int {
        return gradientEndColor
    }

    protected open fun getSelectorStrokeColor(): Int {
        return selectorStrokeColor
    }

    protected open fun getSelectorIconColor(): Int {
        return selectorIconColor
    }

    protected open fun getTextColor(): Int {
        return textColor
    }

    protected open fun getIconColor(): Int {
        return iconColor
    }

    protected open fun getIconDarkColor(): Int {
        return iconDarkColor
    }
}
