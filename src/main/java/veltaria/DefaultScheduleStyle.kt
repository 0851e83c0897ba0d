/*
 * Resolves every schedule value in one pass. applyStyle reads colors, sizes and drawables from
 * Theme and stores them in mutable properties, which the ScheduleStyle getters then return. Until
 * applyStyle runs, the Int and IntArray properties keep 0 or an empty array. A color takes one of
 * two routes: a plain Theme.getColor of its ColorResources id, or resolveColor, where a name
 * override or a theme-wide primary or secondary color can replace the resource. The class and its
 * members are open, so a subclass can change single values or the resolution rule.
 */
package veltaria

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import app.content.Theme
import app.schedule.ColorResources
import app.resources.R
import schedule.AttrResources

open class DefaultScheduleStyle : ScheduleStyle {

  /**
   * The one local that is public. applyStyle uses it to tint the selected-day drawable and to
   * color the selected and today states.
   */
  open var selectedDayBackgroundColor: Int = 0
  /**
   * Within this class, used only for a selected day of month in its color state list.
   */
  protected open var selectedDayTextColor: Int = 0
  /**
   * Colors the enabled days in both color state lists.
   */
  protected open var textColorSecondary: Int = 0
  /**
   * Colors the disabled days in both state lists; it does not go through resolveColor, so neither
   * theme color changes it.
   */
  protected open var textColorPrimary: Int = 0
  /**
   * Kept as a template; newIndicatorBackground hands out copies of it.
   */
  protected open lateinit var daySelectorIndicatorBackgroundLocal: Drawable

  // A color overridden by resource name wins, then the given fallback, then the color resource itself.
  protected open fun resolveColor(context: Context, colorRes: Int, fallback: Int?): Int =
    Theme.getColorByName(context, Theme.getResourceName(colorRes), false) ?: fallback ?: Theme.getColor(context, colorRes)

  /**
   * Calling this again recomputes every value and replaces the drawable and both color state
   * lists.
   */
  override fun applyStyle(context: Context) {
    // Either theme color may be null, in which case only name overrides or the resources
    // themselves decide the colors.
    val primaryColor = Theme.getColorByName(context, "schedule_v2_primary_color", false)
    // secondaryColor is the fallback for the secondary text, selected and today colors and for
    // borders; primaryColor is the fallback for the section background and the gradients.
    val secondaryColor = Theme.getColorByName(context, "schedule_v2_secondary_color", false)

    // The lateinit color state lists and indicator drawable below are set only here, so reading
    // them before this call throws.
    dayBackgroundColor = Theme.getColor(context, ColorResources.DAY_BACKGROUND)
    // With no name override and a secondary color S, this becomes S; with neither set, it is the
    // resource's own color.
    textColorSecondary = resolveColor(context, ColorResources.TEXT_COLOR_SECONDARY, secondaryColor)
    // Unlike the line above, this does not go through resolveColor, so a theme-wide color never
    // replaces it.
    textColorPrimary = Theme.getColor(context, ColorResources.TEXT_COLOR_PRIMARY)
    selectedDayBackgroundColor = resolveColor(context, ColorResources.SELECTED_DAY_BACKGROUND, secondaryColor)
    selectedDayTextColor = Theme.getColor(context, ColorResources.SELECTED_DAY_TEXT)
    // Read straight from its resource, like selectedBorderColor and the header colors.
    daySelectorIndicatorColor = Theme.getColor(context, ColorResources.DAY_SELECTOR_INDICATOR)
    selectedTextColor = resolveColor(context, ColorResources.SELECTED_TEXT, secondaryColor)
    selectedBorderColor = Theme.getColor(context, ColorResources.SELECTED_BORDER)
    todayTextColor = resolveColor(context, ColorResources.TODAY_TEXT, secondaryColor)
    headerTextColor = Theme.getColor(context, ColorResources.HEADER_TEXT)
    headerBackgroundColor = Theme.getColor(context, ColorResources.HEADER_BACKGROUND)
    // The only color outside the gradients that falls back to primaryColor.
    sectionBackgroundColor = resolveColor(context, ColorResources.SECTION_BACKGROUND, primaryColor)

    // Only the selected state has a drawable; with no drawable of that name an empty ColorDrawable
    // is used.
    daySelectorIndicatorBackgroundLocal = StateListDrawable().apply {
      // Only the selected state set is added, so the list draws nothing in any other state.
      addState(
        intArrayOf(android.R.attr.state_selected),
        (Theme.getDrawableByName("schedule_v2_day_pager_selected", true)?.apply {
          // Tinted with the resolved selected-day background, so that must be set above before
          // this.
          setTint(selectedDayBackgroundColor)
        } ?: ColorDrawable())
      )
    }

    // ColorStateList takes the first matching state set, so selected wins over disabled, disabled
    // over today, and enabled last.
    daySelectorDayOfWeekColorStateList = ColorStateList(
      arrayOf(
        intArrayOf(android.R.attr.state_selected),
        intArrayOf(-android.R.attr.state_enabled),
        intArrayOf(AttrResources.stateToday),
        intArrayOf(android.R.attr.state_enabled)
      ),
      intArrayOf(
        selectedDayBackgroundColor,
        textColorPrimary,
        selectedDayBackgroundColor,
        textColorSecondary
      )
    )

    // Same state order as the day-of-week list, except that a selected day of month uses the
    // selected-day text color.
    daySelectorDayOfMonthColorStateList = ColorStateList(
      arrayOf(
        intArrayOf(android.R.attr.state_selected),
        intArrayOf(-android.R.attr.state_enabled),
        intArrayOf(AttrResources.stateToday),
        intArrayOf(android.R.attr.state_enabled)
      ),
      intArrayOf(
        selectedDayTextColor,
        textColorPrimary,
        selectedDayBackgroundColor,
        textColorSecondary
      )
    )

    // Both gradient ends use the primary theme color as fallback, so with it set and no name
    // override, the gradient is a single flat color.
    dayGradientColors = intArrayOf(
      resolveColor(context, ColorResources.DAY_GRADIENT_START, primaryColor),
      resolveColor(context, ColorResources.DAY_GRADIENT_END, primaryColor)
    )

    // Same rule as dayGradientColors, applied to its own two resources.
    selectedGradientColors = intArrayOf(
      resolveColor(context, ColorResources.SELECTED_GRADIENT_START, primaryColor),
      resolveColor(context, ColorResources.SELECTED_GRADIENT_END, primaryColor)
    )

    // Both border colors fall back to secondaryColor.
    borderColor = resolveColor(context, ColorResources.BORDER, secondaryColor)
    secondaryBorderColor = resolveColor(context, ColorResources.SECONDARY_BORDER, secondaryColor)
    // Dimensions are read through the color lookup, just like the colors above.
    dayPadding = Theme.getColor(context, ColorResources.DAY_PADDING)
    // Like dayPadding, each of these is read through Theme.getColor.
    dayMargin = Theme.getColor(context, ColorResources.DAY_MARGIN)
    dayCornerRadius = Theme.getColor(context, ColorResources.DAY_CORNER_RADIUS)
    indicatorPadding = Theme.getColor(context, ColorResources.INDICATOR_PADDING)
    headerPadding = Theme.getColor(context, ColorResources.HEADER_PADDING)
    headerMargin = Theme.getColor(context, ColorResources.HEADER_MARGIN)
    // The bundled integer is the value used if the theme does not define this one.
    gradientAngle = Theme.getInt("schedule_v2_section_header_bg_color_gradient_angle", context.resources.getInteger(R.integer.schedule_v2_section_header_bg_color_gradient_angle))
    sectionHeaderColor = Theme.getColor(context, ColorResources.SECTION_HEADER)
    // Both text sizes come from integer resources through Theme, without the context.
    dayOfWeekTextSize = Theme.getIntResource(R.integer.schedule_v2_subtitle_text_style)
    dayOfMonthTextSize = Theme.getIntResource(R.integer.schedule_v2_name_text_style)
    primaryBackgroundColor = Theme.getColor(context, ColorResources.PRIMARY_BACKGROUND)
    // Looked up by name with true as the third argument, unlike the two theme colors at the top,
    // which pass false.
    sessionThumbnailBgColor = Theme.getColorByName(
      context,
      "schedule_v2_session_thumbnail_bg_color",
      true
    )
  }

  /**
   * Set only in applyStyle. The two lists differ only in the selected color, and a disabled today
   * matches the disabled set before the today set, so it shows textColorPrimary.
   */
  override lateinit var daySelectorDayOfWeekColorStateList: ColorStateList
  override lateinit var daySelectorDayOfMonthColorStateList: ColorStateList
  /**
   * A read before applyStyle gets a zero-length array.
   */
  override var dayGradientColors: IntArray = intArrayOf()
  override var selectedGradientColors: IntArray = intArrayOf()
  override var dayPadding: Int = 0
  override var dayMargin: Int = 0
  override var dayCornerRadius: Int = 0
  override var indicatorPadding: Int = 0
  override var headerPadding: Int = 0
  override var primaryBackgroundColor: Int = 0
  override var sessionThumbnailBgColor: Int = 0
  override var sectionHeaderColor: Int = 0
  override var headerMargin: Int = 0
  override var borderColor: Int = 0
  override var secondaryBorderColor: Int = 0

  /**
   * Each read returns a new drawable built from the shared constant state, so views get their own
   * state; it is null if there is no constant state.
   */
  override val newIndicatorBackground: Drawable?
    get() = daySelectorIndicatorBackgroundLocal.constantState?.newDrawable()

  /**
   * Each of these keeps 0 until applyStyle assigns it.
   */
  override var gradientAngle: Int = 0
  override var dayOfWeekTextSize: Int = 0
  override var dayOfMonthTextSize: Int = 0
  override var dayBackgroundColor: Int = 0
  override var selectedBorderColor: Int = 0
  override var selectedTextColor: Int = 0
  override var todayTextColor: Int = 0
  override var headerTextColor: Int = 0
  override var headerBackgroundColor: Int = 0
  override var sectionBackgroundColor: Int = 0
  override var daySelectorIndicatorColor: Int = 0
}
