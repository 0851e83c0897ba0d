/*
 * stateToday comes from app.resources.R.attr, not this package's R. The private constructor keeps
 * the holder from being instantiated.
 */
package schedule;

/**
 * Attribute resource ids of the schedule feature, by the names its code uses (TodayTextView's
 * drawable state for today's day).
 */
public final class AttrResources {
  public static final int stateToday = app.resources.R.attr.state_today;

  private AttrResources() {
  }
}
