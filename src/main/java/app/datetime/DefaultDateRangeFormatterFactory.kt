/*
 * Each create() call builds a new DefaultDateTimeFormatter from the current context, the
 * configured default zone ("UTC" when null) and the hybrid-at-home preference, which is read only
 * when the hybrid time zone setting is on.
 */
package app.datetime

import app.config2.AppConfig
import app.sync.SyncPrefs
import com.selbero.azimov.Controller

open class DefaultDateRangeFormatterFactory : DateRangeFormatterFactory {
    override fun create(): DateRangeFormatter {
        val context = Controller.getContext()
        val eventTimeZone = AppConfig.getDefaultTimezone() ?: "UTC"
        val hybridAtHome = if (AppConfig.isHybridTimeZoneSettingEnabled()) {
            SyncPrefs.getPreference("pref_hybrid_at_home", false) as Boolean
        } else {
            false
        }

        return DefaultDateTimeFormatter(context, eventTimeZone, hybridAtHome)
    }
}
