/*
 * Tracking event for marking a checklist activity. It copies the five MarkActivityStatus fields
 * into its properties under the same names.
 */
package tracking

import app.analytics.TrackingEvent

class MarkChecklistActivityEvent(markActivityStatus: MarkActivityStatus) : TrackingEvent {
    override val name = "discover_mark_checklist_activity.v1"
    override val properties = mapOf(
        "id" to markActivityStatus.id,
        "title" to markActivityStatus.title,
        "objectId" to markActivityStatus.objectId,
        "objectName" to markActivityStatus.objectName,
        "action" to markActivityStatus.action
    )
}
