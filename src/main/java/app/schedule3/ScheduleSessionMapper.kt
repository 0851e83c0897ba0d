/*
 * Converts an Event into a locked-session schedule item, with start and end moved into the zone
 * that ZonedBase holds.
 */
package app.schedule3

import schedule2.FilterConfig
import app.schedule4.ScheduleLockedSessionItem
import app.schedule4.SessionItem
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectTypes
import model.Event
import java.time.temporal.ChronoUnit

open class ScheduleSessionMapper(config: FilterConfig) : ZonedBase(config.timeZone) {
    open fun mapSession(session: Event): SessionItem {
        // atZoneSameInstant keeps the instant and changes only the zone, so 10:00Z in a UTC+2 zone
        // becomes 12:00.
        val startTime = session.startTime.toOffsetDateTime().atZoneSameInstant(zoneId)
        val endTime = session.endTime.toOffsetDateTime().atZoneSameInstant(zoneId)
        // The day is the start truncated to midnight in that zone, and a null title becomes empty
        // text; venue, categories, display time and URLs are passed on as they are.
        return ScheduleLockedSessionItem(
            id = ObjectIdentifier(ObjectTypes.lockedSession, session.id),
            title = session.title.orEmpty(),
            day = startTime.truncatedTo(ChronoUnit.DAYS),
            timeStart = startTime,
            timeStop = endTime,
            venue = session.venue,
            categoryIds = session.categoryIds,
            timeDisplay = session.timeDisplay,
            pictureUrl = session.pictureUrl,
            detailUrl = session.detailUrl
        )
    }

    companion object
}
