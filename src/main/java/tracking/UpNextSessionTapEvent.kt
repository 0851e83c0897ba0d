/*
 * Tracking event for an up-next session tap. It pairs the screen id and title with every
 * SessionTrack field.
 */
package tracking

import app.analytics.TrackingEvent

class UpNextSessionTapEvent(id: String, title: String, sessionTrack: SessionTrack) : TrackingEvent {
    override val name = "discover_tap_upnext_session.v1"
    /**
     * The key names match those of the featured and recommended session events.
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
