/*
 * Analytics event with a fixed versioned name and no properties, tracked when a passwordless
 * request is sent with resend set.
 */
package app.login3

import app.analytics.TrackingEvent

class TapEmailNotReceivedEvent : TrackingEvent {
    private val eventName: String = "tap_email_not_received.v1"
    private val params: Map<String, Any> = emptyMap()

    override val name: String
        get() = eventName

    override val properties: Map<String, Any?>
        get() = params
}
