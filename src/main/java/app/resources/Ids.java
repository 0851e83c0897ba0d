/*
 * View ids under their R.id names: the game header's views plus checkbox, title and value.
 */
package app.resources;

/**
 * Id resource ids by name.
 */
public final class Ids {
  public static final int checkbox = R.id.checkbox;
  public static final int game_header_avatar = R.id.game_header_avatar;
  /**
   * game_header_background shares its name with a color id in Colors, but R.id and R.color are
   * separate classes, so the two are different ids.
   */
  public static final int game_header_background = R.id.game_header_background;
  public static final int game_header_empty = R.id.game_header_empty;
  public static final int game_header_medal = R.id.game_header_medal;
  public static final int game_header_rank = R.id.game_header_rank;
  public static final int game_header_rank_heading = R.id.game_header_rank_heading;
  public static final int game_header_score = R.id.game_header_score;
  public static final int game_header_score_heading = R.id.game_header_score_heading;
  public static final int game_header_stats = R.id.game_header_stats;
  public static final int title = R.id.title;
  public static final int value = R.id.value;
}
