/*
 * Builds an analytics event for an action on a schedule gap, capturing the gap's date, start and
 * end times, optional title and session count once at construction.
 */
package app.agenda

import app.analytics.TrackingEvent
import app.schedule.model.ScheduleGapViewModel
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

internal class GapActionEvent(gapViewModel: ScheduleGapViewModel, title: String?) : TrackingEvent {
    override val name = "agenda_gap_action.v1"
    /**
     * A null title is kept as a null-valued entry rather than dropped from the map.
     */
    override val properties: Map<String, Any?> = hashMapOf(
        "gapDate" to formatDate(gapViewModel.timeStart),
        "gapStartTime" to formatTime(gapViewModel.timeStart),
        "gapEndTime" to formatTime(gapViewModel.timeStop),
        "gapTitle" to title,
        "gapSessionCount" to gapViewModel.sessionCount
    )

    private fun formatDate(day: ZonedDateTime): String {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd").format(day)
    }

    /**
     * Uses a 24-hour clock, so 14:05 becomes "14:05:00".
     */
    private fun formatTime(date: ZonedDateTime): String {
        return DateTimeFormatter.ofPattern("HH:mm:ss").format(date.toOffsetDateTime())
    }
}
