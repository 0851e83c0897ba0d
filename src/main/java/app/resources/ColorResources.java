/*
 * Holds three color ids under constant-case names; other color ids are in ColorIds and Colors.
 */
package app.resources;

/**
 * Color resource ids by name.
 */
public final class ColorResources {
  public static final int BACKGROUND_COLOR = R.color.background_color;
  public static final int STATUS_BAR_COLOR = R.color.status_bar_color;
  public static final int TITLE_COLOR = R.color.title_color;
}
