/*
 * Color ids for alerts, the floating button, game actions and the leaderboard. Colors and
 * ColorResources hold further color ids, so a color may be in any of the three.
 */
package app.resources;

/**
 * Color resource ids by name.
 */
public final class ColorIds {
  public static final int alert_action_text = R.color.alert_action_text;
  public static final int fab_normal = R.color.fab_normal;
  public static final int fab_pressed = R.color.fab_pressed;
  /**
   * The game_* ids here and the game_header_* ids in Colors are separate resources.
   */
  public static final int game_action_limit_background = R.color.game_action_limit_background;
  public static final int game_action_limit_text = R.color.game_action_limit_text;
  public static final int game_action_points_text = R.color.game_action_points_text;
  public static final int game_background = R.color.game_background;
  public static final int leaderboard_current_user = R.color.leaderboard_current_user;
  public static final int leaderboard_current_user_text = R.color.leaderboard_current_user_text;
  public static final int leaderboard_first_place = R.color.leaderboard_first_place;
  public static final int leaderboard_second_place = R.color.leaderboard_second_place;
  public static final int leaderboard_text = R.color.leaderboard_text;
  public static final int leaderboard_third_place = R.color.leaderboard_third_place;
}
