/*
 * Tracking event for a tapped checklist activity, built from an ActivityTrack.
 */
package tracking

import app.analytics.TrackingEvent

class ChecklistActivityTapEvent(activityTrack: ActivityTrack) : TrackingEvent {
    override val name = "discover_tap_checklist_activity.v1"
    /**
     * The screen fields are sent under the keys id and title, the same keys the other discover
     * events use.
     */
    override val properties = mapOf(
        "id" to activityTrack.screenId,
        "title" to activityTrack.screenTitle,
        "objectId" to activityTrack.objectId,
        "objectName" to activityTrack.objectName,
        "objectType" to activityTrack.objectType,
        "source" to activityTrack.source
    )
}
