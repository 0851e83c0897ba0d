/*
 * Maps the sixteen today-screen strings to upper-case constants. Each name is its resource name in
 * capitals, so a constant can be found from its resource by case alone and vice versa. The private
 * constructor keeps the class a holder of constants only.
 */
package app.schedule;

/**
 * String resource ids of the today screen's texts (session.today.SemanticsStrings), by the names its code uses.
 */
public final class ScheduleIds {
  /**
   * The login card and the schedule card each have a header, a body and an action text, listed as
   * two groups of three.
   */
  public static final int TODAY_CAROUSEL_LOGIN_CARD_ACTION_TEXT = R.string.today_carousel_login_card_action_text;
  public static final int TODAY_CAROUSEL_LOGIN_CARD_BODY = R.string.today_carousel_login_card_body;
  public static final int TODAY_CAROUSEL_LOGIN_CARD_HEADER = R.string.today_carousel_login_card_header;
  public static final int TODAY_CAROUSEL_SCHEDULE_CARD_ACTION_TEXT = R.string.today_carousel_schedule_card_action_text;
  public static final int TODAY_CAROUSEL_SCHEDULE_CARD_BODY = R.string.today_carousel_schedule_card_body;
  public static final int TODAY_CAROUSEL_SCHEDULE_CARD_HEADER = R.string.today_carousel_schedule_card_header;
  /**
   * Each time of day has a plain greeting and a _NAME greeting. They are separate resources, so
   * editing one form leaves the other unchanged.
   */
  public static final int TODAY_GREETING_AFTERNOON = R.string.today_greeting_afternoon;
  public static final int TODAY_GREETING_AFTERNOON_NAME = R.string.today_greeting_afternoon_name;
  public static final int TODAY_GREETING_EVENING = R.string.today_greeting_evening;
  public static final int TODAY_GREETING_EVENING_NAME = R.string.today_greeting_evening_name;
  public static final int TODAY_GREETING_MORNING = R.string.today_greeting_morning;
  public static final int TODAY_GREETING_MORNING_NAME = R.string.today_greeting_morning_name;
  /**
   * The four list-section texts cover the sign-in section and the today, tomorrow and
   * upcoming-sessions headers.
   */
  public static final int TODAY_LIST_SECTION_SIGN_IN = R.string.today_list_section_sign_in;
  public static final int TODAY_LIST_SECTION_TODAY_HEADER = R.string.today_list_section_today_header;
  public static final int TODAY_LIST_SECTION_TOMORROW_HEADER = R.string.today_list_section_tomorrow_header;
  public static final int TODAY_LIST_SECTION_UPCOMING_SESSIONS = R.string.today_list_section_upcoming_sessions;

  private ScheduleIds() {}
}
