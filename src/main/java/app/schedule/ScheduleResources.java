/*
 * journeyBaseUrl is the id of a string resource, not the URL itself; the text is read when the
 * resource is resolved.
 */
package app.schedule;

/**
 * String resource ids of the schedule feature, by the names its code uses.
 */
public final class ScheduleResources {
  public static final int journeyBaseUrl = R.string.attendee_journey_base_url;

  private ScheduleResources() {
  }
}
