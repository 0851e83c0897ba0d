package app.today2

import app.resources.Settings
import app.schedule.ScheduleDefaults
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import java.util.concurrent.TimeUnit

open class ServiceConfig {
    /**
     * The URL is read on every access, so a changed setting is picked up without rebuilding the
     * config.
     */
    open val serviceClient: HttpUrl
        get() {
            // Falls back to the sponsorship service URL when no Today service URL is configured
            val url = Settings.getStringNoDefault("CONFIG_today_service_base_url")
                ?: Settings.getString("CONFIG_sponsorship_service_base_url", ScheduleDefaults.defaultServiceUrl)
            // toHttpUrl throws when the configured string is not a valid HTTP or HTTPS URL.
            return url.toHttpUrl()
        }

    /**
     * Cached data is kept for one hour.
     */
    open val cacheDuration: Pair<Int, TimeUnit>
        get() = 1 to TimeUnit.HOURS
}
