/*
 * Analytics event with a fixed versioned name and no properties, tracked each time a Login intent
 * starts authentication.
 */
package app.login3

import app.analytics.TrackingEvent

class TapLoginButtonWithCredentialsEvent : TrackingEvent {
    private val eventName: String = "tap_login_button_with_credentials.v1"
    private val params: Map<String, Any> = emptyMap()

    override val name: String
        get() = eventName

    override val properties: Map<String, Any?>
        get() = params

}
