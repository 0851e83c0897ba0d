/*
 * Holds dimension ids for action icons in three size pairs: icon, large and small, each with a
 * width and a height. It also holds horizontal and vertical spacing. The ints are ids, and
 * Resources turns them into pixel sizes.
 */
package resources;

/**
 * Dimen resource ids by name.
 */
public final class Dimens {
  public static final int actionIconHeight = R.dimen.action_icon_height;
  public static final int actionIconWidth = R.dimen.action_icon_width;
  public static final int actionLargeHeight = R.dimen.action_large_height;
  public static final int actionLargeWidth = R.dimen.action_large_width;
  public static final int actionSmallHeight = R.dimen.action_small_height;
  public static final int actionSmallWidth = R.dimen.action_small_width;
  public static final int horizontalSpacing = R.dimen.horizontal_spacing;
  public static final int verticalSpacing = R.dimen.vertical_spacing;
}
