/*
 * Exposes two schedule dimen ids: one camel-cased alias and one that keeps its resource name.
 */
package app.schedule;

/**
 * Dimen resource ids of the schedule feature, by the names its code uses.
 */
public final class DimenResources {
  public static final int carouselSnapPadding = R.dimen.carousel_snap_padding;
  public static final int gap_stroke_width = R.dimen.gap_stroke_width;

  private DimenResources() {
  }
}
