/*
 * Points both ids at the platform fade animations; TransitionAnim copies them, and no instance can
 * be made.
 */
package app.schedule;

/**
 * Enter and exit animations of a screen opened from the schedule (the filters screen).
 */
public final class TransitionRes {
  public static final int enter = android.R.anim.fade_in;
  public static final int exit = android.R.anim.fade_out;

  private TransitionRes() {}
}
