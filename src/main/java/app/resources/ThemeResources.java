/*
 * Exposes six upper-case style ids: light and dark, each also available in an alternate and an
 * inverted variant.
 */
package app.resources;

/**
 * Style resource ids by name.
 */
public final class ThemeResources {
  public static final int ALTERNATE_DARK = R.style.alternate_dark;
  public static final int ALTERNATE_LIGHT = R.style.alternate_light;
  public static final int DARK = R.style.dark;
  public static final int INVERTED_DARK = R.style.inverted_dark;
  public static final int INVERTED_LIGHT = R.style.inverted_light;
  public static final int LIGHT = R.style.light;
}
