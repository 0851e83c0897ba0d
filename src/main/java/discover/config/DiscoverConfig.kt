package discover.config

import okhttp3.HttpUrl
import java.time.ZonedDateTime

/**
 * Discover screen configuration
 */
interface DiscoverConfig {

    /**
     * Discover refresh period, in milliseconds.
     */
    val updateIntervalMillis: Long

    val serviceUrl: HttpUrl

    /**
     * Current time for Discover; in debug mode it can be overridden.
     */
    val currentTime: ZonedDateTime

    /**
     * The bottom opacity of the welcome transparency layer.
     */
    val transparencyBottomOpacity: Float

    /**
     * The top opacity of the welcome transparency layer.
     */
    val transparencyTopOpacity: Float

    /**
     * Whether the transparency layer of the welcome screen is enabled.
     */
    val isTransparencyLayerEnabled: Boolean
}
