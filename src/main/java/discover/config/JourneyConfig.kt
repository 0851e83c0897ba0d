/*
 * Exposes the journey refresh interval in milliseconds and the API base URL as properties.
 */
package discover.config

/**
 * Settings for attendee journey status refresh and its API base URL.
 */
interface JourneyConfig {
    val refreshIntervalMillis: Long
    val baseUrl: String
}
