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

    override val name: String get() = TYPE

    override val properties: Map<String, Any> get() {
        return eventProperties
    }
}
