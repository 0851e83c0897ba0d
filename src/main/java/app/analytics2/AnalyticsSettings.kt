package app.analytics2

import android.content.Context
import app.adapter.PreferenceStore

/**
 * The user's analytics choices, kept in the given store: whether tracking is on, and whether it
 * is anonymous (no user identity is sent).
 */
open class AnalyticsSettings(
    private val context: Context,
    private val store: PreferenceStore
) {
    open var isTrackingEnabled: Boolean
        get() = store.getBoolean(PREF_TRACKING_ENABLED, true)
        set(value) = store.putBoolean(PREF_TRACKING_ENABLED, value)

    open var isAnonymous: Boolean
        get() = store.getBoolean(PREF_ANONYMOUS, false)
        set(value) = store.putBoolean(PREF_ANONYMOUS, value)

    open val isEnabled: Boolean
        get() = isTrackingEnabled

    companion object {
        const val PREF_TRACKING_ENABLED = "pref_analytics_tracking_enabled"
        const val PREF_ANONYMOUS = "pref_analytics_anonymous"
    }
}
