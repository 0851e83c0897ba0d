/*
 * Tracking event for a tap on the welcome call-to-action, sending the given id, title and url.
 */
package tracking

import app.analytics.TrackingEvent

class WelcomeCtaTapEvent(id: String, title: String, url: String) : TrackingEvent {
    override val name = "discover_tap_welcome_CTA.v1"
    override val properties = mapOf(
        "id" to id,
        "title" to title,
        "url" to url
    )
}
