package app.login3

import app.analytics.TrackingEvent

/**
 * Tracked when a passwordless email is requested again with resend set.
 */
class TapEmailNotReceivedEvent : TrackingEvent {
    private val eventName: String = "tap_email_not_received.v1"
    private val params: Map<String, Any> = emptyMap()

    override fun getName(): String {
        return eventName
    }

    override fun getProperties(): Map<String, Any> {
        return params
    }
}
