/*
 * Turns journey activity DTOs into app-side JourneyActivity models and returns them ordered by
 * sortOrder. Status goes through a private enum translation, and expiry is checked once against
 * the current clock when the list is mapped, so it is not updated later.
 */
package app.feed

import app.attendee.JourneyActivity
import zalvanor.model.ActivityStatus
import zalvanor.model.JourneyActivityDTO
import java.time.ZonedDateTime

class AgendaMapper {

    private fun mapStatus(status: ActivityStatus): app.attendee.ActivityStatus {
        return when (status) {
            ActivityStatus.COMPLETED -> app.attendee.ActivityStatus.COMPLETED
            ActivityStatus.SKIPPED -> app.attendee.ActivityStatus.SKIPPED
            ActivityStatus.INCOMPLETE -> app.attendee.ActivityStatus.INCOMPLETE
            // UNKNOWN has no app-side counterpart and becomes INCOMPLETE. The when has one branch
            // per DTO value, so adding a constant to the DTO enum stops this from compiling until
            // it is handled here.
            ActivityStatus.UNKNOWN -> app.attendee.ActivityStatus.INCOMPLETE
        }
    }

    /**
     * Missing picture and action fields become empty strings. isExpired is true only when stopTime
     * exists and is before now, so an activity with no stop time is never expired. sortedWith is
     * stable, so activities with equal sortOrder keep their input order.
     */
    fun mapSessions(value: List<JourneyActivityDTO>): List<JourneyActivity> {
        return value.map {
            JourneyActivity(
                id = it.id,
                title = it.title,
                subtitle = it.subtitle,
                sortOrder = it.sortOrder,
                startTime = it.startTime,
                stopTime = it.stopTime,
                description = it.description,
                pictureUrl = it.pictureUrl ?: "",
                actionTitle = it.action?.title ?: "",
                actionLink = it.action?.link ?: "",
                status = mapStatus(it.statusDTO),
                isExpired = it.stopTime?.isBefore(ZonedDateTime.now()) ?: false
            )
        }.sortedWith(comparator)
    }

    /**
     * The getter creates a new comparator on each access. It compares sortOrder and nothing else.
     */
    private val comparator: Comparator<JourneyActivity> get() = ScheduleItemComparator()
    private class ScheduleItemComparator : Comparator<JourneyActivity> {
        override fun compare(lhs: JourneyActivity, rhs: JourneyActivity): Int {
            return compareValues(lhs.sortOrder, rhs.sortOrder)
        }
    }
}
