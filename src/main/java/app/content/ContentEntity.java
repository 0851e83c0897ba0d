package app.content;

import android.content.Context;
import android.media.AudioManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.config2.AppConfig;
import app.resources.Settings;
import app.util.ActionRouter;
import app.util.ApiRequestSigner;
import app.util.AppUtils;

/**
 * Base class for entities with content.
 */
public abstract class ContentEntity extends DataObject {

    public ContentEntity(long serial, String tableName) {
        super(serial);
    }

    protected static boolean hasSpeakers(long serial, long metaSpkCount) {
        boolean hasSpeakers = true;
        // With a count of zero or less, the method returns true without querying.
        if (metaSpkCount > 0) { // only check if > 0
            String query = Settings.getStringNoDefault("get_speakers_count_query");
            // A missing count query is treated as having no speakers.
            if (query == null || !Event.hasSpeakers(query, serial)) {
                hasSpeakers = false;
            }
        }
        return hasSpeakers;
    }

    /**
     * Posts a refresh for an event.
     *
     * @param eventId Event id.
     */
    public static void postSpeakersEvent(long eventId) {
        ActionRouter.refresh(new Event(eventId));
    }

    /**
     * Plays an audio URL.
     *
     * @param activity Calling activity.
     * @param url      Audio url.
     */
    public static void playAudioMessage(@NonNull FragmentActivity activity, String url) {
        if (ApiRequestSigner.ensureNetworkDefault()) {
            // Check the config to see if we should ignore the mute state
            AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if (am != null && AppConfig.isIgnoreMuteButton()) {
                // Only when the volume is muted and the config allows it, music volume is raised
                // to 15% of maximum, e.g. max 15 gives 2.
                if (am.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                    final double percentage = .15;
                    int targetValue = (int) (am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * percentage);
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, targetValue, 0);
                }
            }
            AppUtils.LinkOpener.forUrl(activity, url).useExternalBrowser().open();
        }
    }
}
