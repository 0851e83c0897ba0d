/*
 * Implements AudioPlayer on top of the playback Player, with a PlayerSource supplying the
 * renderers. prepare() only asks the source to start. The source then calls setMediaSources, which
 * sends the surface to renderer 0 and prepares the player with those renderers. Player and source
 * events are merged into one listener, and state 2 reaches it only through the source path.
 */
package media.player;

import android.view.Surface;

import app.config2.AppConfig;

import media.source.PlayerSource;

import playback.PlaybackException;
import playback.Player;
import playback.Renderer;

public class ExoMediaPlayer implements AudioPlayer,
    Player.EventListener, PlayerSource.Callback {

  protected Player player;
  protected Surface surface;
  protected PlayerSource playerSource;
  protected PlayerListener listener;

  public ExoMediaPlayer(PlayerSource playerSource) {
    this.playerSource = playerSource;
    // The callback is registered before the player is created. A source that called
    // setMediaSources from inside setCallback would find player still null.
    this.playerSource.setCallback(this);
    int minBufferMs = AppConfig.getAndroidMediaPlayerMinBufferMs();
    int minRebufferMs = AppConfig.getAndroidMediaPlayerMinRebufferMs();
    // The renderer count comes from the source, and the buffering thresholds come from AppConfig.
    this.player = Player.Factory.newInstance(
        playerSource.getRendererCount(),
        minBufferMs, minRebufferMs);
    player.addListener(this);
  }


  // lifecycle
  @Override
  public void release() {
    player.release();
    playerSource.release();
    // Clearing the listener keeps events that arrive after release from reaching the caller.
    listener = null;
  }

  @Override
  public void onPlayerError(PlaybackException error) {
    if (listener != null) {
      listener.onError(error);
    }
  }

  @Override
  public void onPlaybackState(int state) {
    // A source in state 1 is reported as buffering (2).
    if (listener != null && state == 1) {
      // State 2 is sent in place of the player's own state. onPlayerStateChanged drops 2, so the
      // listener sees it only through this path.
      listener.onStateChanged(player.getPlayWhenReady(), 2);
    }
  }

  @Override
  public void prepare() {
    playerSource.prepare();
  }

  @Override
  public void setListener(PlayerListener listener) {
    this.listener = listener;
  }

  @Override
  public void setVolume(float volume) {
    // Renderer 1 receives the volume as message 1.
    Renderer mediaSource = playerSource.getRenderer(1);
    if (mediaSource != null) {
      // Volume is clamped to 0..1 before it is sent: 1.5 becomes 1 and -0.2 becomes 0. When there
      // is no renderer 1, the call does nothing.
      float amount = Math.min(Math.max(volume, 0f), 1f);
      player.sendMessage(mediaSource, 1, amount);
    }
  }

  private void setPlayState(boolean playWhenReady) {
    // Renderer 0 receives the surface as message 1.
    Renderer mediaSource = playerSource.getRenderer(0);
    if (mediaSource != null) {
      if (playWhenReady) {
        player.blockingSendMessage(mediaSource, 1, surface);
      } else {
        player.sendMessage(mediaSource, 1, surface);
      }
    }
  }

  @Override
  public int getState() {
    // Source state 1 is reported as 2, matching onPlaybackState; otherwise the player's own state
    // is returned.
    return playerSource.getState() == 1 ? 2 : player.getPlaybackState();
  }

  @Override
  public long getCurrentPosition() {
    return player.getCurrentPosition();
  }

  @Override
  public boolean isPlaying() {
    return player.getPlayWhenReady();
  }

  @Override
  public void seekTo(long timeMs) {
    player.seekTo(timeMs);
  }

  @Override
  public void setPlayWhenReady(boolean playWhenReady) {
    player.setPlayWhenReady(playWhenReady);
  }


  @Override
  public long getDuration() {
    return player.getDuration();
  }

  @Override
  public int getBufferedPercentage() {
    return player.getBufferedPercentage();
  }

  @Override
  public void setMediaSources(Renderer[] mediaSources) {
    // The surface message to renderer 0 is queued before the player is prepared with the new
    // renderers.
    setPlayState(false);
    player.prepare(mediaSources);
  }

  @Override
  public void onSeekProcessed() { }

  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    // Buffering (2) is reported through onPlaybackState instead.
    if (listener != null && playbackState != 2) {
      listener.onStateChanged(playWhenReady, playbackState);
    }
  }
}
