/*
 * Color ids for positive and negative states and for the game header.
 */
package app.resources;

/**
 * Color resource ids by name.
 */
public final class Colors {
  public static final int colorNegative = R.color.color_negative;
  public static final int colorPositive = R.color.color_positive;
  /**
   * The header colors are here, while the other game colors are in ColorIds.
   */
  public static final int game_header_avatar_border = R.color.game_header_avatar_border;
  public static final int game_header_background = R.color.game_header_background;
  public static final int game_header_text = R.color.game_header_text;
}
