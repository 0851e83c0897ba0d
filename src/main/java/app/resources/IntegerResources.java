/*
 * Integer resource ids under their R names; Resources.getInteger reads each value.
 */
package app.resources;

/**
 * Integer resource ids by name.
 */
public final class IntegerResources {
  public static final int FONT_RES = R.integer.font_res;
  public static final int allCaps = R.integer.all_caps;
  public static final int barItemTextStyle = R.integer.bar_item_text_style;
  public static final int cacheDurationDays = R.integer.cache_duration_days;
  public static final int columnCount = R.integer.column_count;
  public static final int defaultTextStyle = R.integer.default_text_style;
  public static final int details_section_header_all_caps = R.integer.details_section_header_all_caps;
  public static final int details_section_header_text_style = R.integer.details_section_header_text_style;
  public static final int gravity = R.integer.gravity;
  /**
   * interstitialSkipTextStyle and interstitial_skip_text_style hold the same id, so both names
   * resolve to one resource.
   */
  public static final int interstitialSkipTextStyle = R.integer.interstitial_skip_text_style;
  public static final int interstitial_skip_text_align = R.integer.interstitial_skip_text_align;
  public static final int interstitial_skip_text_style = R.integer.interstitial_skip_text_style;
  public static final int itemImageMargin = R.integer.item_image_margin;
  public static final int itemSummaryTextSize = R.integer.item_summary_text_size;
  public static final int itemTitleTextSize = R.integer.item_title_text_size;
  public static final int listFadingEdgeLength = R.integer.list_fading_edge_length;
  public static final int loginGradientAngle = R.integer.login_gradient_angle;
  public static final int maxLines = R.integer.max_lines;
  /**
   * menuHeaderTextUppercase and menuTextUppercase are separate resources, so headers and menu
   * items can differ.
   */
  public static final int menuHeaderTextUppercase = R.integer.menu_header_text_uppercase;
  public static final int menuTextUppercase = R.integer.menu_text_uppercase;
  public static final int postImageMaxSize = R.integer.post_image_max_size;
  public static final int scheduleHourDayStart = R.integer.schedule_hour_day_start;
  /**
   * tab_all_caps and tabsAllCaps point to different resources (tab_all_caps and tabs_all_caps),
   * and allCaps is a third one, so changing one leaves the others.
   */
  public static final int tab_all_caps = R.integer.tab_all_caps;
  public static final int tab_font = R.integer.tab_font;
  public static final int tabsAllCaps = R.integer.tabs_all_caps;
  public static final int textStyle = R.integer.text_style;
}
