package radar;

/**
 * Container for holding one of several possible states in {@link RadarPresenter}.
 */
public class RadarState {
  /**
   * Source of the the View content.
   */
  enum Source {
    Venues,
    Radar,
  }
  /**
   * Null when built with the one-argument constructor.
   */
  private final String radarId;
  private final Source source;

  public RadarState(Source source) {
    this(source, null);
  }

  public RadarState(Source source, String radarId) {
    this.radarId = radarId;
    this.source = source;
  }

  public Source getSource() {
    return source;
  }

  public String getRadarId() {
    return radarId;
  }

}
