/*
 * Names one analytics event and passes the two constructor values on as its properties.
 */
package tracking

import app.analytics.TrackingEvent

/**
 * Carries only the screen id and title, with no session details.
 */
class FeaturedSessionsViewAllTapEvent(id: String, title: String) : TrackingEvent {
    /**
     * This exact string is what identifies the event to analytics, suffix included.
     */
    override val name = "discover_tap_featured_sessions_view_all.v1"
    override val properties = mapOf(
        "id" to id,
        "title" to title
    )
}
