/*
 * Pairs a day with a flag saying whether any sessions fall on it.
 */
package app.schedule.model

import java.time.ZonedDateTime

data class DefaultEventDayViewModel(
    override val day: ZonedDateTime,
    override val hasSessions: Boolean
) : EventDayViewModel
