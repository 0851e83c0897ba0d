/*
 * Describes a day without sessions by title and subtitle. Its id wraps the day, which may be null,
 * so two such ids are equal only when their days are equal.
 */
package app.schedule.model

import java.time.ZonedDateTime

data class DefaultScheduleEmptyDayViewModel(
    override val title: String,
    override val subtitle: String,
    private val day: ZonedDateTime?
) : EmptyDayViewModel {
    override val id = EmptyDayId(time)

    data class EmptyDayId(private val day: ZonedDateTime?)

    override val time: ZonedDateTime?
        get() = day
}
