/*
 * Tracking event for a featured session tap. It combines the screen id and title with every
 * SessionTrack field.
 */
package tracking

import app.analytics.TrackingEvent

class FeaturedSessionTapEvent(id: String, title: String, sessionTrack: SessionTrack) :
    TrackingEvent {
    override val name = "discover_tap_featured_session.v1"
    /**
     * originalSerial is nullable, so this map can hold a null value.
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
