/*
 * Tracking event for a view of the discover screen, sending the given id and title.
 */
package tracking

import app.analytics.TrackingEvent

class DiscoverViewEvent(id: String, title: String) : TrackingEvent {
    override val name = "discover_view.v1"
    override val properties = mapOf(
        "id" to id,
        "title" to title
    )
}
