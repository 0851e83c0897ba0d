/*
 * Maps thirty-nine schedule string ids to int constants. Upper-case names are the resource names
 * in capitals, and lower-case ones keep the resource name as is. The SCHEDULEV2_ group and the
 * SCHEDULE_EMPTY_VIEW_ group are separate resources, so changing an empty-view text in one family
 * leaves the other unchanged. Because these are plain ints, a string id used as a plurals or
 * layout id still compiles.
 */
package app.schedule;

/**
 * String resource ids of the schedule feature, by the names its code uses.
 */
public final class StringResources {
  /**
   * The gap cell's action text; the other gap texts are the lower-case gap_* constants further
   * down.
   */
  public static final int AGENDA_GAP_CELL_ACTION_TEXT = R.string.agenda_gap_cell_action_text;
  public static final int DOCUMENT_LINK_ACTION_TEXT = R.string.document_link_action_text;
  /**
   * The agenda and schedule tabs each have their own empty-day title and subtitle, plus
   * agenda-only login-required texts. The two tab titles are listed among these constants too.
   */
  public static final int SCHEDULEV2_AGENDA_EMPTY_DAY_SUBTITLE = R.string.schedulev2_agenda_empty_day_subtitle;
  public static final int SCHEDULEV2_AGENDA_EMPTY_DAY_TITLE = R.string.schedulev2_agenda_empty_day_title;
  public static final int SCHEDULEV2_AGENDA_EMPTY_SUBTITLE = R.string.schedulev2_agenda_empty_subtitle;
  public static final int SCHEDULEV2_AGENDA_EMPTY_TITLE = R.string.schedulev2_agenda_empty_title;
  public static final int SCHEDULEV2_AGENDA_GAP_FILTERED_LIST_TITLE = R.string.schedulev2_agenda_gap_filtered_list_title;
  public static final int SCHEDULEV2_AGENDA_LOGIN_BUTTON_TEXT = R.string.schedulev2_agenda_login_button_text;
  public static final int SCHEDULEV2_AGENDA_LOGIN_REQUIRED_EMPTY_SUBTITLE = R.string.schedulev2_agenda_login_required_empty_subtitle;
  public static final int SCHEDULEV2_AGENDA_LOGIN_REQUIRED_EMPTY_TITLE = R.string.schedulev2_agenda_login_required_empty_title;
  public static final int SCHEDULEV2_FILTERED_LIST_EMPTY_SUBTITLE = R.string.schedulev2_filtered_list_empty_subtitle;
  public static final int SCHEDULEV2_FILTERED_LIST_EMPTY_TITLE = R.string.schedulev2_filtered_list_empty_title;
  public static final int SCHEDULEV2_FILTERED_LIST_TITLE = R.string.schedulev2_filtered_list_title;
  public static final int SCHEDULEV2_FILTERS_SESSION_CATEGORY_TITLE = R.string.schedulev2_filters_session_category_title;
  public static final int SCHEDULEV2_FILTERS_TEMPORAL_TITLE = R.string.schedulev2_filters_temporal_title;
  public static final int SCHEDULEV2_FILTERS_VENUE_CATEGORY_TITLE = R.string.schedulev2_filters_venue_category_title;
  public static final int SCHEDULEV2_SCHEDULE_EMPTY_DAY_SUBTITLE = R.string.schedulev2_schedule_empty_day_subtitle;
  public static final int SCHEDULEV2_SCHEDULE_EMPTY_DAY_TITLE = R.string.schedulev2_schedule_empty_day_title;
  public static final int SCHEDULEV2_TAB_TITLE_AGENDA = R.string.schedulev2_tab_title_agenda;
  public static final int SCHEDULEV2_TAB_TITLE_SCHEDULE = R.string.schedulev2_tab_title_schedule;
  public static final int SCHEDULE_EMPTY_VIEW_EMPTY_SUBTITLE = R.string.schedule_empty_view_empty_subtitle;
  public static final int SCHEDULE_EMPTY_VIEW_EMPTY_TITLE = R.string.schedule_empty_view_empty_title;
  public static final int SCHEDULE_EMPTY_VIEW_ERROR_SUBTITLE = R.string.schedule_empty_view_error_subtitle;
  public static final int SCHEDULE_EMPTY_VIEW_ERROR_TITLE = R.string.schedule_empty_view_error_title;
  /**
   * The recommendation reason is a single string resource.
   */
  public static final int SESSION_RECOMMENDATION_REASON = R.string.session_recommendation_reason;
  /**
   * These three, together with DOCUMENT_LINK_ACTION_TEXT, are named after the same four link kinds
   * as the icons in BeaconDelegate.
   */
  public static final int TICKET_LINK_ACTION_TEXT = R.string.ticket_link_action_text;
  public static final int URL_LINK_ACTION_TEXT = R.string.url_link_action_text;
  public static final int WATCH_LIVE_ACTION_TEXT = R.string.watch_live_action_text;
  /**
   * The three patterns are strings, so the format comes from the resource text and can differ for
   * each locale's translation.
   */
  public static final int date_time_pattern = R.string.date_time_pattern;
  public static final int day_of_month_pattern = R.string.day_of_month_pattern;
  public static final int day_of_week_pattern = R.string.day_of_week_pattern;
  public static final int gap_content_description = R.string.gap_content_description;
  /**
   * gap_duration and gap_duration_hours_minutes are separate texts, so a duration shown in both
   * hours and minutes uses the second one.
   */
  public static final int gap_duration = R.string.gap_duration;
  public static final int gap_duration_hours_minutes = R.string.gap_duration_hours_minutes;
  public static final int header_panel_description = R.string.header_panel_description;
  public static final int select_all_checkbox_content_description = R.string.select_all_checkbox_content_description;
  public static final int today_audible_pattern = R.string.today_audible_pattern;
  public static final int toggle_image_content_description = R.string.toggle_image_content_description;
  /**
   * undo keeps its resource name; it is the only action word here with no upper-case alias.
   */
  public static final int undo = R.string.undo;

  private StringResources() {
  }
}
