// Stand-in engine of the ExoPlayer 1 stand-in (see Player): plays the first renderer that has a uri
// with android.media.MediaPlayer and reports ExoPlayer's states (preparing, ready, ended) and errors.
package playback;

import android.media.MediaPlayer;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

class MediaPlayerEngine implements Player {
    private final List<EventListener> listeners = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private int bufferedPercent;

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(Renderer[] renderers) {
        release();
        Renderer playable = null;
        // Only the first renderer with a uri is played, while ExoPlayer prepares every renderer it
        // is given.
        for (Renderer renderer : renderers) {
            if (renderer != null && renderer.getUri() != null) {
                playable = renderer;
                break;
            }
        }
        if (playable == null) {
            error(new IllegalStateException("no renderer with media to play"));
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            if (playWhenReady) {
                mp.start();
            }
            setState(STATE_READY);
        });
        mediaPlayer.setOnCompletionListener(mp -> setState(STATE_ENDED));
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> bufferedPercent = percent);
        mediaPlayer.setOnSeekCompleteListener(mp -> {
            for (EventListener listener : new ArrayList<>(listeners)) {
                listener.onSeekProcessed();
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            error(new IllegalStateException("media player error " + what + "/" + extra));
            return true;
        });
        try {
            DataSource source = playable.getDataSource();
            mediaPlayer.setDataSource(source.getContext(), playable.getUri(), source.getHeaders());
            setState(STATE_PREPARING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            error(e);
        }
    }

    @Override
    public void sendMessage(Renderer renderer, int messageType, Object message) {
        if (mediaPlayer == null) {
            return;
        }
        // The renderer and messageType are ignored: a Float sets the volume and a Surface sets the
        // display, whereas ExoPlayer hands each message to the given renderer.
        if (message instanceof Float) {
            mediaPlayer.setVolume((Float) message, (Float) message);
        } else if (message instanceof Surface) {
            mediaPlayer.setSurface((Surface) message);
        }
    }

    @Override
    public void blockingSendMessage(Renderer renderer, int messageType, Object message) {
        sendMessage(renderer, messageType, message);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (mediaPlayer != null && (state == STATE_READY || state == STATE_ENDED)) {
            if (playWhenReady) {
                mediaPlayer.start();
                state = STATE_READY;
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        // Listeners are told even when the value did not change, unlike ExoPlayer, which reports
        // only a change.
        notifyState();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void seekTo(long positionMs) {
        // Seeks made before the media is ready are dropped, unlike ExoPlayer, which applies them
        // once it is prepared.
        if (mediaPlayer != null && state >= STATE_READY) {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer != null && state >= STATE_READY ? mediaPlayer.getCurrentPosition() : 0L;
    }

    /** -1 (ExoPlayer's unknown time) until the media is prepared. */
    @Override
    public long getDuration() {
        return mediaPlayer != null && state >= STATE_READY ? mediaPlayer.getDuration() : -1L;
    }

    @Override
    public int getBufferedPercentage() {
        return bufferedPercent;
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = STATE_IDLE;
        bufferedPercent = 0;
    }

    private void setState(int newState) {
        state = newState;
        notifyState();
    }

    private void notifyState() {
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void error(Exception cause) {
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerError(new PlaybackException(cause.getMessage(), cause));
        }
    }
}
