/*
 * Converts repository events into session items expressed in the configured time zone. Start and
 * end instants move into that zone without changing the moment they denote. The day is the start
 * time cut to midnight in that zone, so an event at 23:30 UTC, shown in UTC+2, falls on the
 * following day.
 */
package app.schedule3

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectTypes
import model.Event
import schedule2.FilterConfig
import app.schedule4.ScheduleSessionItem
import app.schedule4.SessionItem
import java.time.temporal.ChronoUnit

open class SessionTransformer(
    config: FilterConfig,
) : ZonedBase(config.timeZone) {

    open fun toSessionItem(session: Event): SessionItem {
        val timeStart = session.startTime.toOffsetDateTime().atZoneSameInstant(zoneId)
        val timeStop = session.endTime.toOffsetDateTime().atZoneSameInstant(zoneId)
        val day = timeStart.truncatedTo(ChronoUnit.DAYS)
        val eventId = ObjectIdentifier(ObjectTypes.session, session.id)
        return ScheduleSessionItem(
            id = eventId,
            title = session.title.orEmpty(),
            day = day,
            timeStart = timeStart,
            timeStop = timeStop,
            subtitle = session.subtitle,
            categoryIds = session.categoryIds,
            venue = session.venue,
            pictureUrl = session.pictureUrl,
            timeDisplay = session.timeDisplay,
        )
    }

    companion object
}
