package app.login3

import app.analytics.TrackingEvent

/**
 * Analytics event with a fixed versioned name and no properties.
 */
class TapLoginButtonWithCredentialsEvent : TrackingEvent {
    private val eventName: String = "tap_login_button_with_credentials.v1"
    private val params: Map<String, Any> = emptyMap()

    override fun getName(): String {
        return eventName
    }

    override fun getProperties(): Map<String, Any> {
        return params
    }

}
