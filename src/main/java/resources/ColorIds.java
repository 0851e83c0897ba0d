/*
 * Holds four R.color ids under camelCase names. Resolve them through Resources or ContextCompat to
 * get an actual color int.
 */
package resources;

/**
 * Color resource ids by name.
 */
public final class ColorIds {
  public static final int fontColor = R.color.font_color;
  public static final int shortcutBackground = R.color.shortcut_background;
  public static final int shortcutIcon = R.color.shortcut_icon;
  public static final int sliderNotchColor = R.color.slider_notch_color;
}
