package app.sync

import app.analytics.TrackingEvent

/**
 * Analytics event for a login, carrying the auth source.
 */
class LoginRequest2(authSource: String) : TrackingEvent {
    private val TYPE = "login.v1"
    private val eventProperties: Map<String, Any> = mapOf(
        "auth_source" to authSource
    )

    override fun getName(): String = TYPE

    override fun getProperties(): Map<String, Any> {
        return eventProperties
    }
}
