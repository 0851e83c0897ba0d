/*
 * Tracking event for the up-next sessions view-all tap, sending only the given id and title.
 */
package tracking

import app.analytics.TrackingEvent

class UpNextSessionsViewAllTapEvent(id: String, title: String) : TrackingEvent {
    override val name = "discover_tap_upnext_sessions_view_all.v1"
    override val properties = mapOf(
        "id" to id,
        "title" to title
    )
}
