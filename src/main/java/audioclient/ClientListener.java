/*
 * playbackState is an int code, passed along with the current playWhenReady flag.
 */
package audioclient;

/**
 * Told by the audio service about its player's errors and state changes.
 */
public interface ClientListener {
    void onError(Exception error);

    void onStateChanged(int playbackState, boolean playWhenReady);
}
