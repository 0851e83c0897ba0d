/*
 * Tracking event for the recommended sessions view-all tap, sending only the given id and title.
 */
package tracking

import app.analytics.TrackingEvent

class RecommendedSessionsViewAllTapEvent(id: String, title: String) : TrackingEvent {
    override val name = "discover_tap_recommended_sessions_view_all.v1"
    override val properties = mapOf(
        "id" to id,
        "title" to title
    )
}
