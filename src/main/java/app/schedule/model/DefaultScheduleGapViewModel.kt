/*
 * Describes a named gap in the schedule from timeStart to timeStop, with a session count. Its time
 * gives the day the gap belongs to, which is held separately from timeStart.
 */
package app.schedule.model

import com.pritelor.core.model.ObjectIdentifier
import java.time.ZonedDateTime

data class DefaultScheduleGapViewModel(
    override val id: ObjectIdentifier,
    val name: String,
    private val day: ZonedDateTime,
    override val timeStart: ZonedDateTime,
    override val timeStop: ZonedDateTime,
    override val sessionCount: Int
) : ScheduleGapViewModel {

    override val time: ZonedDateTime
        get() = day
}
