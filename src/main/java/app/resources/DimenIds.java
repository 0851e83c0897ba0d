/*
 * Dimen ids under their R names, mostly in camel case with some snake-case names.
 * Resources.getDimension or getDimensionPixelSize turns an id into a size for the current display.
 */
package app.resources;

/**
 * Dimen resource ids by name.
 */
public final class DimenIds {
  public static final int barItemTextSize = R.dimen.bar_item_text_size;
  public static final int bottomBarHeight = R.dimen.bottom_bar_height;
  public static final int button_padding_small = R.dimen.button_padding_small;
  public static final int customFontLineSpacing = R.dimen.custom_font_line_spacing;
  public static final int defaultNotchTextSize = R.dimen.default_notch_text_size;
  public static final int descriptionLineSpacing = R.dimen.description_line_spacing;
  public static final int details_section_header_text_size = R.dimen.details_section_header_text_size;
  public static final int game_my_code_size = R.dimen.game_my_code_size;
  public static final int height = R.dimen.height;
  public static final int horizontalSpacing = R.dimen.horizontal_spacing;
  public static final int info_text_line_spacing = R.dimen.info_text_line_spacing;
  /**
   * interstitialSkipTextSize and interstitial_skip_text_size hold the same id, so both names
   * resolve to one resource.
   */
  public static final int interstitialSkipTextSize = R.dimen.interstitial_skip_text_size;
  public static final int interstitial_skip_text_size = R.dimen.interstitial_skip_text_size;
  public static final int itemPaddingHorizontal = R.dimen.item_padding_horizontal;
  public static final int itemPaddingVertical = R.dimen.item_padding_vertical;
  public static final int menuHeaderTextSize = R.dimen.menu_header_text_size;
  public static final int menuTextSize = R.dimen.menu_text_size;
  public static final int pageMargin = R.dimen.page_margin;
  /**
   * postImageCompressionQuality is still a dimen, so it is read through the dimension getters like
   * the other ids here.
   */
  public static final int postImageCompressionQuality = R.dimen.post_image_compression_quality;
  public static final int tab_indicator_height = R.dimen.tab_indicator_height;
  public static final int tab_padding = R.dimen.tab_padding;
  public static final int tab_text_size = R.dimen.tab_text_size;
  public static final int textSize = R.dimen.text_size;
  public static final int verticalSpacing = R.dimen.vertical_spacing;

  /** The height of a category header's colour bar. */
  public static int headerHeight() {
    // Returns the resource id, not a size; resolve it through Resources to get pixels.
    return R.dimen.category_header_height;
  }
}
