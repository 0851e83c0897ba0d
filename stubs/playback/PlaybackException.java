// Stand-in for ExoPlayer 1's ExoPlaybackException (com.google.android.exoplayer, not served): a
// failure while preparing or playing media.
package playback;

public class PlaybackException extends Exception {
    public PlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
