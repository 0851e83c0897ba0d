/*
 * Both loading colours read discover_* colour resources, so editing those colours also changes the
 * loading background and indicator.
 */
package app.schedule;

/**
 * Color resource ids of the schedule and discover screens, by the names their code uses.
 */
public final class AppColor {
  public static final int LoadingBackground = R.color.discover_container_background_color;
  public static final int LoadingIndicator = R.color.discover_button_background_color;

  private AppColor() {}
}
