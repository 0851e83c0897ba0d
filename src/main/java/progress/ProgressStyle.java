/*
 * Cannot be instantiated, because its only constructor is private.
 */
package progress;

/**
 * Key under which ProgressDialogFragment's arguments carry the ProgressDialog style.
 */
public final class ProgressStyle {
  private ProgressStyle() {}
}
