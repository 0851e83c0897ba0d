/*
 * Maps fifteen camel-cased schedule string ids, covering filter labels, expand and collapse
 * descriptions, error texts and two schedule v2 settings. Every field is an int id, so the text is
 * only available once the resource is resolved.
 */
package app.schedule;

/**
 * String resource ids of the schedule feature, by the names its code uses.
 */
public final class ScheduleStrings {
  /**
   * Separate texts are used depending on whether all filters or none are applied to the apply
   * button.
   */
  public static final int applyButtonTextAll = R.string.apply_button_text_all;
  public static final int applyButtonTextNone = R.string.apply_button_text_none;
  public static final int collapseDescription = R.string.collapse_description;
  public static final int emptyViewErrorTitle = R.string.empty_view_error_title;
  public static final int expandDescription = R.string.expand_description;
  public static final int filtersReset = R.string.filters_reset;
  public static final int filtersTitle = R.string.filters_title;
  /**
   * The menu item has one text for the applied state and another for the not-applied state.
   */
  public static final int menuItemTextApplied = R.string.menu_item_text_applied;
  public static final int menuItemTextNotApplied = R.string.menu_item_text_not_applied;
  /**
   * scheduleV2ActionBarLayout and scheduleV2Pages are string resources despite their names, so any
   * value they carry is read as text.
   */
  public static final int scheduleV2ActionBarLayout = R.string.schedule_v2_action_bar_layout;
  public static final int scheduleV2Pages = R.string.schedule_v2_pages;
  public static final int selectAllTitle = R.string.select_all_title;
  public static final int temporalFilterSubtitle = R.string.temporal_filter_subtitle;
  public static final int temporalFilterTimezone = R.string.temporal_filter_timezone;
  public static final int viewErrorSubtitle = R.string.view_error_subtitle;

  private ScheduleStrings() {
  }
}
