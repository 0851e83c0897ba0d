/*
 * Each constant's method is its path segment; for example, MEETINGS gives "meetings".
 */
package app.network

/**
 * EventBase API endpoints that ApiClientFactory builds clients for; method is the URL path segment.
 */
enum class MeetingType(val method: String) {
    MEETINGS("meetings"),
}
