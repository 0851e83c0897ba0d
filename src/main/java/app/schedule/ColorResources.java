/*
 * Maps sixty-three schedule colour resources to int constants under the names the feature's code
 * reads, and the private constructor keeps the class a holder of constants only. Because every
 * field is a plain int, a colour id passed where a dimen, drawable or id is expected compiles
 * without complaint. R is not imported, so it resolves within app.schedule.
 */
package app.schedule;

/**
 * Color resource ids of the schedule feature, by the names its code uses.
 */
public final class ColorResources {
  /**
   * The upper-case names come first and the lower-case ones after, following the ASCII order of
   * the names. Keep new fields in that order so duplicates stay easy to spot.
   */
  public static final int BORDER = R.color.border;
  public static final int DAY_BACKGROUND = R.color.day_background;
  public static final int DAY_CORNER_RADIUS = R.color.day_corner_radius;
  public static final int DAY_GRADIENT_END = R.color.day_gradient_end;
  public static final int DAY_GRADIENT_START = R.color.day_gradient_start;
  public static final int DAY_MARGIN = R.color.day_margin;
  public static final int DAY_PADDING = R.color.day_padding;
  public static final int DAY_SELECTOR_INDICATOR = R.color.day_selector_indicator;
  public static final int HEADER_BACKGROUND = R.color.header_background;
  public static final int HEADER_MARGIN = R.color.header_margin;
  public static final int HEADER_PADDING = R.color.header_padding;
  public static final int HEADER_TEXT = R.color.header_text;
  public static final int INDICATOR_PADDING = R.color.indicator_padding;
  public static final int PRIMARY_BACKGROUND = R.color.primary_background;
  public static final int PRIMARY_COLOR = R.color.primary_color;
  public static final int SECONDARY_BORDER = R.color.secondary_border;
  public static final int SECONDARY_COLOR = R.color.secondary_color;
  public static final int SECTION_BACKGROUND = R.color.section_background;
  public static final int SECTION_HEADER = R.color.section_header;
  public static final int SELECTED_BORDER = R.color.selected_border;
  /**
   * The selected-state colours each sit beside an unselected counterpart by name:
   * SELECTED_DAY_BACKGROUND beside DAY_BACKGROUND, SELECTED_BORDER beside BORDER, and
   * SELECTED_GRADIENT_* beside DAY_GRADIENT_*.
   */
  public static final int SELECTED_DAY_BACKGROUND = R.color.selected_day_background;
  public static final int SELECTED_DAY_TEXT = R.color.selected_day_text;
  public static final int SELECTED_GRADIENT_END = R.color.selected_gradient_end;
  public static final int SELECTED_GRADIENT_START = R.color.selected_gradient_start;
  public static final int SELECTED_TEXT = R.color.selected_text;
  public static final int TEXT_COLOR_PRIMARY = R.color.text_color_primary;
  public static final int TEXT_COLOR_SECONDARY = R.color.text_color_secondary;
  public static final int TODAY_TEXT = R.color.today_text;
  public static final int accent = R.color.accent;
  public static final int card_background = R.color.card_background;
  public static final int default_text = R.color.default_text;
  /**
   * filterCheckedOverlay and filterNormalBackground here are colour ids. DrawableResources has
   * fields with the same names holding drawable ids, so only the class qualifier decides which
   * kind is used.
   */
  public static final int filterAccent = R.color.filter_accent;
  public static final int filterBackground = R.color.filter_background;
  public static final int filterBorder = R.color.filter_border;
  public static final int filterButtonChecked = R.color.filter_button_checked;
  public static final int filterButtonUnchecked = R.color.filter_button_unchecked;
  public static final int filterCheckIcon = R.color.filter_check_icon;
  public static final int filterChecked = R.color.filter_checked;
  public static final int filterCheckedOverlay = R.color.filter_checked_overlay;
  public static final int filterDarkGray = R.color.filter_dark_gray;
  public static final int filterDivider = R.color.filter_divider;
  public static final int filterGradientEnd = R.color.filter_gradient_end;
  public static final int filterGradientStart = R.color.filter_gradient_start;
  public static final int filterIconChecked = R.color.filter_icon_checked;
  public static final int filterIconUnchecked = R.color.filter_icon_unchecked;
  public static final int filterLightGray = R.color.filter_light_gray;
  public static final int filterNormalBackground = R.color.filter_normal_background;
  public static final int filterOutline = R.color.filter_outline;
  public static final int filterPrimary = R.color.filter_primary;
  public static final int filterPrimaryText = R.color.filter_primary_text;
  public static final int filterRippleChecked = R.color.filter_ripple_checked;
  public static final int filterRippleUnchecked = R.color.filter_ripple_unchecked;
  public static final int filterSecondary = R.color.filter_secondary;
  public static final int filterSelectorIcon = R.color.filter_selector_icon;
  public static final int filterSelectorPressed = R.color.filter_selector_pressed;
  public static final int filterSelectorStroke = R.color.filter_selector_stroke;
  public static final int filterStroke = R.color.filter_stroke;
  public static final int filterSurface = R.color.filter_surface;
  public static final int filterUnchecked = R.color.filter_unchecked;
  public static final int locked_text = R.color.locked_text;
  public static final int scroll_edge_color = R.color.scroll_edge_color;
  /**
   * Two status-bar colours, kept as their own resources apart from PRIMARY_COLOR and
   * SECONDARY_COLOR.
   */
  public static final int statusBarPrimary = R.color.status_bar_primary;
  public static final int statusBarSecondary = R.color.status_bar_secondary;

  private ColorResources() {
  }
}
