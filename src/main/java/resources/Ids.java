/*
 * Holds view ids for lookups in inflated layouts. The ints are R.id values, so findViewById on a
 * layout that lacks one returns null.
 */
package resources;

/**
 * Id resource ids by name.
 */
public final class Ids {
  public static final int divider = R.id.divider;
  public static final int emptyView = R.id.empty_view;
  public static final int imageSwitcher = R.id.image_switcher;
  public static final int listView = R.id.list_view;
  public static final int searchButton = R.id.search_button;
  public static final int searchClearButton = R.id.search_clear_button;
  public static final int searchIcon = R.id.search_icon;
  public static final int tabContainer = R.id.tab_container;
}
