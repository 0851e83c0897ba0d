/*
 * Exposes the search_bar_theme style under the capitalised name SearchBarTheme.
 */
package app.resources;

/**
 * Style resource ids by name.
 */
public final class StyleIds {
  public static final int SearchBarTheme = R.style.search_bar_theme;
}
