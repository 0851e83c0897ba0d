package app.login3

import app.analytics.TrackingEvent

/**
 * Tracked for a first passwordless request. Resends use TapEmailNotReceivedEvent instead.
 */
class RequestPasswordlessLoginEvent : TrackingEvent {
    private val eventName: String = "request_passwordless_login.v1"
    private val params: Map<String, Any> = emptyMap()

    override fun getName(): String {
        return eventName
    }

    override fun getProperties(): Map<String, Any> {
        return params
    }
}
