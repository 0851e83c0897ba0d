/*
 * Maps thirteen schedule drawables to int constants. Most keep or camel-case their resource names.
 */
package app.schedule;

/**
 * Drawable resource ids of the schedule feature, by the names its code uses.
 */
public final class DrawableResources {
  public static final int divider = R.drawable.divider;
  /**
   * emptyIcon reads ic_schedule_empty; the constant name does not follow the resource name.
   */
  public static final int emptyIcon = R.drawable.ic_schedule_empty;
  public static final int featured_background = R.drawable.featured_background;
  /**
   * These filter drawables share their naming with the filter colours in ColorResources. Two of
   * them, filterCheckedOverlay and filterNormalBackground, have exactly the same field names there
   * but hold colour ids.
   */
  public static final int filterCheck = R.drawable.filter_check;
  public static final int filterCheckedOverlay = R.drawable.filter_checked_overlay;
  public static final int filterIndicatorChecked = R.drawable.filter_indicator_checked;
  public static final int filterIndicatorUnchecked = R.drawable.filter_indicator_unchecked;
  public static final int filterNormalBackground = R.drawable.filter_normal_background;
  public static final int filterSelector = R.drawable.filter_selector;
  public static final int filterThumbBackground = R.drawable.filter_thumb_background;
  public static final int recommendation_background = R.drawable.recommendation_background;
  public static final int today_carousel_divider = R.drawable.today_carousel_divider;
  public static final int today_divider = R.drawable.today_divider;

  private DrawableResources() {
  }
}
