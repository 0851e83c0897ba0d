/*
 * Extends IBinder so the binder a bound service returns can be cast to this type and called
 * directly in the same process. Clients register a ClientListener through setListener to hear
 * about errors and state changes.
 */
package audioclient;

import android.os.IBinder;

/**
 * What a client bound to the audio service (com.pritelor.player.service.GenericAudioService) can
 * ask of it: playback control and the state of the media it plays.
 */
public interface ServiceCallback extends IBinder {
    void setPlayWhenReady(boolean playWhenReady);

    void seekTo(long position);

    void stopService();

    int getBufferedPercent();

    int getState();

    String getTitle();

    long getDuration();

    boolean isReady();

    boolean isPlaying();

    String getSubtitle();

    long getPosition();

    void setListener(ClientListener listener);
}
