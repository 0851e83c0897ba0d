/*
 * Every property is a getter over Settings, so each access reads the current setting and nothing
 * is stored.
 */
package app.session

import app.resources.Settings
import app.schedule.ScheduleDefaults

class SessionConfig(
) : SessionScheduleSource {
    override val sessionStatusKey: String
        get() = Settings.requireString("CONFIG_schedule_v2_session_status", ScheduleDefaults.SESSION_STATUS)

    /**
     * False unless the setting is present and set to true.
     */
    val isProxyUsingSessionStatus: Boolean
        get() = Settings.getBoolean("CONFIG_proxy_uses_session_status", false)

    /**
     * Falls back to 300 when the setting is absent.
     */
    val proxySessionStatusUpdateInterval: Int
        get() = Settings.getInt("CONFIG_proxy_session_status_update_interval", 300)
}
