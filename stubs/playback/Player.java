// Stand-in for ExoPlayer 1's ExoPlayer interface (com.google.android.exoplayer, not served): the
// members media.player.ExoMediaPlayer calls. Player.Factory hands out MediaPlayerEngine, which plays
// the renderers' media with android.media.MediaPlayer.
package playback;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    /**
     * MediaPlayerEngine never reports this state; it goes from preparing straight to ready.
     */
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    interface EventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(PlaybackException error);

        void onSeekProcessed();
    }

    final class Factory {
        private Factory() {
        }

        /** The buffer sizes are left to the platform player. */
        public static Player newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            // rendererCount is ignored too.
            return new MediaPlayerEngine();
        }
    }

    void addListener(EventListener listener);

    void prepare(Renderer[] renderers);

    void sendMessage(Renderer renderer, int messageType, Object message);

    void blockingSendMessage(Renderer renderer, int messageType, Object message);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    void seekTo(long positionMs);

    long getCurrentPosition();

    long getDuration();

    int getBufferedPercentage();

    void release();
}
