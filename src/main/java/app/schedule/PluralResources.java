/*
 * Exposes the hour, minute and session-count plurals. Each is resolved with a count that picks the
 * quantity form.
 */
package app.schedule;

/**
 * Plurals resource ids of the schedule feature, by the names its code uses.
 */
public final class PluralResources {
  public static final int hours = R.plurals.hours;
  public static final int minutes = R.plurals.minutes;
  public static final int session_count = R.plurals.session_count;

  private PluralResources() {
  }
}
