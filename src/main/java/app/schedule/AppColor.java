package app.schedule;

/**
 * Color resource ids of the schedule and discover screens, by the names their code uses.
 */
public final class AppColor {
  public static final int LoadingBackground = R.color.discover_container_background_color;

  private AppColor() {}
}
