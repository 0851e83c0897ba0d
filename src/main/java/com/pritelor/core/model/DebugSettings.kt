/*
 * Keeps debug toggles as booleans in their own SharedPreferences file, each exposed as a property
 * backed by a PreferenceDelegate. Each read goes straight to the preferences with no caching. Each
 * write uses apply(), so the new value is readable at once while the disk write finishes later.
 */
package com.pritelor.core.model

import android.content.SharedPreferences
import app.util.Flags
import com.selbero.azimov.Controller
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

object DebugSettings {
    /**
     * Lazy, so the app context is needed only on the first access to any setting; mode 0 is
     * MODE_PRIVATE.
     */
    private val preferences: SharedPreferences by lazy {
        Controller.getAppContext().getSharedPreferences("com.pritelor.core.settings.debug", 0)
    }

    private val debugModeDelegate = PreferenceDelegate("DEBUG_MODE", false)
    private val analyticsInstantSyncDelegate = PreferenceDelegate("DEBUG_ANALYTICS_INSTANT_SYNC", false)
    /**
     * Flags.isEnabled() is read once, when the object initializes, so an unset key reads as true
     * whenever that flag was on.
     */
    private val disableDbVersionCheckDelegate = PreferenceDelegate("DEBUG_DISABLE_DB_VERSION_CHECK", Flags.isEnabled())
    private val disableSslPinningDelegate = PreferenceDelegate("DEBUG_DISABLE_SSL_PINNING", Flags.isEnabled())
    private val showComingSoonEventsDelegate = PreferenceDelegate("SHOW_COMING_SOON_EVENTS", false)
    private val showHiddenFeedbackDelegate = PreferenceDelegate("DEBUG_SHOW_HIDDEN_FEEDBACK", false)

    @JvmStatic
    val instance: DebugSettings
        get() = this

    var isAnalyticsInstantSync by analyticsInstantSyncDelegate

    var isDisableDbVersionCheck by disableDbVersionCheckDelegate

    var isDisableSslPinning by disableSslPinningDelegate

    var isDebugMode by debugModeDelegate

    /**
     * True if either the stored toggle or the flag is on, so clearing isDebugMode cannot turn it
     * off while Flags.isEnabled() holds.
     */
    val isDebugEnabled: Boolean
        get() = isDebugMode || Flags.isEnabled()

    var isShowComingSoonEvents by showComingSoonEventsDelegate

    var isShowHiddenFeedback by showHiddenFeedbackDelegate

    private class PreferenceDelegate(
        private val id: String,
        private val defaultValue: Boolean,
    ) : ReadOnlyProperty<DebugSettings, Boolean> {

        override operator fun getValue(thisRef: DebugSettings, property: KProperty<*>): Boolean =
            thisRef.preferences.getBoolean(id, defaultValue)

        operator fun setValue(thisRef: DebugSettings, property: KProperty<*>, value: Boolean) {
            thisRef.preferences.edit().putBoolean(id, value).apply()
        }
    }
}
