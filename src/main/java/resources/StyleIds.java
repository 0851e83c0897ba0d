/*
 * Exposes the row_theme style id from R.style under the same name.
 */
package resources;

/**
 * Style resource ids by name.
 */
public final class StyleIds {
  public static final int row_theme = R.style.row_theme;
}
