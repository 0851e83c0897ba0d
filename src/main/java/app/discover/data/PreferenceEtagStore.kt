/*
 * Stores each etag under a key built from the current event code and the sequence id, through the
 * shared PreferenceStore singleton.
 */
package app.discover.data

import app.content.PreferenceStore
import com.pritelor.core.model.AppInfoProvider

/**
 * Keeps etags in the event's preferences, one key per event and sequence.
 */
class PreferenceEtagStore(private val appInfoProvider: AppInfoProvider) : EtagStore {

    /**
     * The event code is read again on every call, so for event E and sequence s the key ends in
     * ".E.s", and another event reads other keys.
     */
    private fun key(sequenceId: String) =
        "com.pritelor.discover.cache.etag.${appInfoProvider.buildAppInfo().eventCode}.$sequenceId"

    /**
     * A missing key and a null from the store both give an empty string.
     */
    override fun getEtag(sequenceId: String): String =
        PreferenceStore.getInstance().getString(key(sequenceId), "") ?: ""

    override fun saveEtag(etag: String, sequenceId: String) {
        PreferenceStore.getInstance().putString(key(sequenceId), etag)
    }

    override fun removeEtag(sequenceId: String) {
        PreferenceStore.getInstance().remove(key(sequenceId))
    }
}
