/*
 * Supplies the discover and welcome screen settings by reading each value from Settings whenever a
 * property is read, so stored changes take effect on the next read. Defaults are literals, except
 * the service URL, which falls back to the theming config's base URL; the refresh interval default
 * of 600 seconds becomes 600000 milliseconds.
 */
package discover.config

import app.resources.Settings
import com.pritelor.core.model.DebugSettings
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import theming.ThemingConfig
import java.time.ZonedDateTime
import java.util.concurrent.TimeUnit

/**
 * Discover screen config.
 */
internal class DiscoverConfigImpl(
    private val themeConfig: ThemingConfig,
) : DiscoverConfig {

    // Refresh interval in seconds
    override val updateIntervalMillis: Long
        get() = Settings.getInteger("CONFIG_discover_screen_update_interval", 600)
            .let { TimeUnit.SECONDS.toMillis(it.toLong()) }

    /**
     * toHttpUrl throws IllegalArgumentException when the stored or fallback string is not a valid
     * http or https URL.
     */
    override val serviceUrl: HttpUrl
        get() = Settings.getStringOrStore(
            "CONFIG_discover_screen_service_base_url",
            themeConfig.baseUrl,
        )
            .toHttpUrl()

    override val currentTime: ZonedDateTime
        get() {
            // Outside debug mode the override setting is never read, so production always gets the
            // real clock.
            return if (DebugSettings.isDebugMode.not()) {
                ZonedDateTime.now()
            } else {
                // In debug mode a non-blank date-time setting replaces the current time
                val overrideDate =
                    Settings.getStringOrStore("CONFIG_discover_screen_override_date", "")
                if (overrideDate.isBlank()) {
                    ZonedDateTime.now()
                } else {
                    // The value must be in ISO zoned date-time form, otherwise parse throws
                    // DateTimeParseException from this getter.
                    ZonedDateTime.parse(overrideDate)
                }
            }
        }

    override val transparencyBottomOpacity: Float
        get() = Settings.getFloat("CONFIG_welcome_transparency_layer_bottom_opacity", 0.20f)
            .toFloat()

    override val transparencyTopOpacity: Float
        get() = Settings.getFloat("CONFIG_welcome_transparency_layer_top_opacity", 1.0f)
            .toFloat()

    override val isTransparencyLayerEnabled: Boolean
        get() = Settings.getBoolean("CONFIG_enable_welcome_transparency_layer", true)
}
