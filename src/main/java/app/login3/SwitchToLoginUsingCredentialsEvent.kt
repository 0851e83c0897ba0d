/*
 * Analytics event with a fixed versioned name and no properties, tracked when the view navigates
 * to CredentialsScreen.
 */
package app.login3

import app.analytics.TrackingEvent

class SwitchToLoginUsingCredentialsEvent : TrackingEvent {
    private val eventName: String = "switch_to_login_using_credentials.v1"
    private val params: Map<String, Any> = emptyMap()

    override val name: String
        get() = eventName

    override val properties: Map<String, Any?>
        get() = params
}
