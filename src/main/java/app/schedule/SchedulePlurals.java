/*
 * Exposes the applied, filter and selected counts as plurals. The count passed with each id picks
 * its quantity form.
 */
package app.schedule;

/**
 * Plurals resource ids of the schedule feature, by the names its code uses.
 */
public final class SchedulePlurals {
  public static final int appliedCount = R.plurals.applied_count;
  public static final int filterCount = R.plurals.filter_count;
  public static final int selectedCount = R.plurals.selected_count;

  private SchedulePlurals() {
  }
}
