/*
 * Playback contract the app drives: lifecycle, volume, seeking and position queries. A listener
 * receives errors and combined play-when-ready and playback-state changes.
 */
package media.player;

public interface AudioPlayer {

  interface PlayerListener {
    void onError(Exception e);

    void onStateChanged(boolean playWhenReady, int playbackState);
  }

  // lifecycle
  void release();

  void prepare();

  void setListener(PlayerListener listener);

  void setVolume(float volume);

  int getState();

  long getCurrentPosition();

  boolean isPlaying();

  void seekTo(long positionMs);

  void setPlayWhenReady(boolean playWhenReady);

  long getDuration();

  int getBufferedPercentage();
}
