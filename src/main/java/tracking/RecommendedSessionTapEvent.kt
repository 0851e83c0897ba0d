/*
 * Tracking event for a recommended session tap. Its properties use the same keys as the featured
 * and up-next session taps; only the event name differs.
 */
package tracking

import app.analytics.TrackingEvent

class RecommendedSessionTapEvent(
    id: String,
    title: String,
    sessionTrack: SessionTrack
) :
    TrackingEvent {
    override val name = "discover_tap_recommended_session.v1"
    /**
     * A null originalSerial stays null in this map.
     */
    override val properties = mapOf(
        "id" to id,
        "title" to title,
        "objectId" to sessionTrack.objectId,
        "originalSerial" to sessionTrack.originalSerial,
        "objectName" to sessionTrack.objectName,
        "objectType" to sessionTrack.objectType,
        "objectSubType" to sessionTrack.objectSubType,
        "source" to sessionTrack.source
    )
}
