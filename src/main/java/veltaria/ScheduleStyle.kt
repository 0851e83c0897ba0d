/*
 * A read-only view of the values that DefaultScheduleStyle fills. It declares only getters and
 * applyStyle, so through this type values change only by calling applyStyle.
 */
package veltaria

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable

/**
 * Colors, sizes and drawables for the schedule screen; every value is only meaningful after
 * applyStyle has run with a context.
 */
interface ScheduleStyle {
  /**
   * These Ints hold colors, paddings, margins, text sizes and an angle alike; only the name tells
   * them apart.
   */
  val primaryBackgroundColor: Int
  val sessionThumbnailBgColor: Int
  val sectionHeaderColor: Int
  val dayBackgroundColor: Int
  val daySelectorIndicatorColor: Int
  val selectedBorderColor: Int
  val selectedTextColor: Int
  val todayTextColor: Int
  val headerTextColor: Int
  val headerBackgroundColor: Int
  val sectionBackgroundColor: Int
  val borderColor: Int
  val secondaryBorderColor: Int
  val dayPadding: Int
  val dayMargin: Int
  val dayCornerRadius: Int
  val indicatorPadding: Int
  val headerPadding: Int
  val headerMargin: Int
  val dayOfWeekTextSize: Int
  val dayOfMonthTextSize: Int
  val gradientAngle: Int
  val daySelectorDayOfWeekColorStateList: ColorStateList
  val daySelectorDayOfMonthColorStateList: ColorStateList
  /**
   * Each gradient holds a start color and an end color once styled.
   */
  val dayGradientColors: IntArray
  val selectedGradientColors: IntArray
  /**
   * The only nullable value; null means no indicator background could be made.
   */
  val newIndicatorBackground: Drawable?

  fun applyStyle(context: Context)
}
