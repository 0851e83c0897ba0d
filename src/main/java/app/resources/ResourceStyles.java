/*
 * Exposes one style id, themeOverlay, for the theme_overlay resource.
 */
package app.resources;

/**
 * Style resource ids by name.
 */
public final class ResourceStyles {
  public static final int themeOverlay = R.style.theme_overlay;
}
