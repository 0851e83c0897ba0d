/*
 * Derives journey settings from the app settings on every read. The refresh interval comes from a
 * setting in seconds and falls back to the Discover interval. The base URL comes from a setting,
 * with a bundled default.
 */
package discover.config

import app.resources.Settings
import app.schedule.ScheduleResources
import java.util.concurrent.TimeUnit

/**
 * Internal, so only this module creates it, from its DiscoverConfig.
 */
internal class JourneyConfigImpl(
    private val discoverConfig: DiscoverConfig,
) : JourneyConfig {

    override val refreshIntervalMillis: Long
        get() {
            // Read on every access, so setting changes apply on the next read.
            val discoverInterval = discoverConfig.updateIntervalMillis
            // Refresh interval in seconds; a non-positive value inherits the Discover screen interval
            return Settings.getInteger("CONFIG_attendee_journey_status_update_interval", 0)
                .let {
                    // A setting of 30 gives 30_000 ms. A setting of 0 or below falls back to the
                    // Discover interval, which is 600_000 ms by default.
                    if (it > 0) TimeUnit.SECONDS.toMillis(it.toLong()) else discoverInterval
                }
        }

    /**
     * If no setting is stored, the bundled schedule resource URL is used.
     */
    override val baseUrl: String
        get() = Settings.getStringRes(
            "API_attendee_journey_base_url",
            ScheduleResources.journeyBaseUrl,
        )
}
