/*
 * Analytics event for visiting a schedule tab, carrying its type label, title and position index.
 */
package app.agenda

import app.analytics.TrackingEvent

internal class ScheduleTabVisitEvent(type: String, title: String, index: Int) : TrackingEvent {
    override val name = "schedule_tab_visit.v1"
    override val properties: Map<String, Any> = hashMapOf(
        "type" to type,
        "title" to title,
        "index" to index
    )
}
