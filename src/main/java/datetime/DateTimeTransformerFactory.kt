/*
 * Builds a HybridDateTimeTransformer from the configured default timezone, or UTC when that is
 * unset. Hybrid mode needs both the user preference and the config flag.
 */
package datetime

import app.config2.AppConfig
import app.sync.SyncPrefs

class DateTimeTransformerFactory() : DateTimeTransformerProvider {

    override fun createTransformer(): DateTimeTransformer {

        val timezone = AppConfig.getDefaultTimezone() ?: "UTC"
        val isHybridAM = (SyncPrefs.getPreference("pref_hybrid_at_home", false) as Boolean) &&
            AppConfig.isHybridTimeZoneSettingEnabled()
        // No hybrid zone is passed here, so hybrid mode resolves to the device default zone.
        return HybridDateTimeTransformer(timezone, isHybridAM)
    }
}
