/*
 * Holds three R.color ids. Each int is an id to resolve, not an ARGB color value.
 */
package resources;

/**
 * Color resource ids by name.
 */
public final class ColorResources {
  public static final int accentColor = R.color.accent_color;
  public static final int actionBarColor = R.color.action_bar_color;
  public static final int primaryColor = R.color.primary_color;
}
