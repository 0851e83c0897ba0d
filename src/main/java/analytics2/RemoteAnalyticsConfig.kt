/*
 * Reads both values fresh on each access: the global preference store, and a remote setting that
 * enables Firebase analytics unless it is set to false.
 */
package analytics2

import app.adapter.PreferenceStore
import app.content.GlobalPrefs
import app.resources.Settings

open class RemoteAnalyticsConfig : AnalyticsConfig {
    override val preferences: PreferenceStore
        get() = GlobalPrefs.getInstance()

    override val isEnabled: Boolean
        get() = Settings.getBoolean("CONFIG_firebase_analytics_enabled", true)
}
