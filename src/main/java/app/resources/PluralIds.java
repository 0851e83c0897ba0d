/*
 * Maps sixteen plurals resources to int constants. A plurals id is resolved together with a count,
 * and the count picks the quantity form of the text. The names mix three styles:
 * DENIED_PERMISSIONS is upper case, several keep the resource name as is, and the rest are camel
 * case.
 */
package app.resources;

/**
 * Plurals resource ids by name.
 */
public final class PluralIds {
  public static final int DENIED_PERMISSIONS = R.plurals.denied_permissions;
  public static final int eventCount = R.plurals.event_count;
  public static final int game_action_points = R.plurals.game_action_points;
  public static final int leaderboard_points = R.plurals.leaderboard_points;
  public static final int replies = R.plurals.replies;
  public static final int searchResultsPlural = R.plurals.search_results_plural;
  /**
   * Each time unit has an audible and a display plural kept as separate resources, so changing one
   * unit's wording means editing both of them.
   */
  public static final int time_audible_days = R.plurals.time_audible_days;
  public static final int time_audible_hours = R.plurals.time_audible_hours;
  public static final int time_audible_minutes = R.plurals.time_audible_minutes;
  public static final int time_audible_weeks = R.plurals.time_audible_weeks;
  public static final int time_display_days = R.plurals.time_display_days;
  public static final int time_display_hours = R.plurals.time_display_hours;
  public static final int time_display_minutes = R.plurals.time_display_minutes;
  public static final int time_display_weeks = R.plurals.time_display_weeks;
  public static final int venueEventCount = R.plurals.venue_event_count;
  public static final int votesCount = R.plurals.votes_count;
}
