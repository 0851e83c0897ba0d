package discover.config

/**
 * Settings for attendee journey status refresh and its API base URL.
 */
interface ZalvaNorConfig {
    val refreshIntervalMillis: Long
    val baseUrl: String
}
