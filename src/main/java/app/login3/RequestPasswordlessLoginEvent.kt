/*
 * Analytics event with a fixed versioned name and no properties, tracked for a passwordless
 * request whose resend flag is false.
 */
package app.login3

import app.analytics.TrackingEvent

class RequestPasswordlessLoginEvent : TrackingEvent {
    private val eventName: String = "request_passwordless_login.v1"
    private val params: Map<String, Any> = emptyMap()

    override val name: String
        get() = eventName

    override val properties: Map<String, Any?>
        get() = params
}
