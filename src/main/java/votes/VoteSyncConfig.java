/*
 * Reads the vote sync favourites id from settings on each call, and sync counts as on only when
 * that id is present.
 */
package votes;

import android.text.TextUtils;

import app.resources.Settings;

/**
 * Vote sync, set by the event's settings: the favourites of one index display type (the favorites
 * id) are synced as the attendee's votes ("vote_list") in place of the favourite lists.
 */
public class VoteSyncConfig {

    public boolean isEnabled() {
        // A null id and an empty id both leave sync off.
        return !TextUtils.isEmpty(getFavoritesId());
    }

    public String getFavoritesId() {
        return Settings.getString4("CONFIG_vote_sync_favorites_id", null);
    }
}
