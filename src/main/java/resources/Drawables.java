/*
 * Holds the clear, search and share icon ids from R.drawable, to be loaded through Resources.
 */
package resources;

/**
 * Drawable resource ids by name.
 */
public final class Drawables {
  public static final int clearIcon = R.drawable.clear_icon;
  public static final int searchIcon = R.drawable.search_icon;
  public static final int shareIcon = R.drawable.share_icon;
}
