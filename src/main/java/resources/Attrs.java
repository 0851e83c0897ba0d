/*
 * Names two drawable ids. Each is an R.drawable id, not a Drawable object.
 */
package resources;

/**
 * Drawable resource ids by name.
 */
public final class Attrs {
  public static final int dividerBackground = R.drawable.divider_background;
  public static final int tabBarBackground = R.drawable.tab_bar_background;
}
