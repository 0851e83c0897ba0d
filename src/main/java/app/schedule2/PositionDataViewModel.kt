package app.schedule2

/**
 * The user positions are null until the user picks a day or item; updates are null when nothing is
 * pending.
 */
internal data class PositionDataViewModel(
    val pagePosition: PositionIntent.PageIntent,
    val dayPosition: PositionIntent.DayIntent,
    val schedulePositions: List<PositionIntent.ScheduleIntent>,
    val updates: List<PositionUpdate<*>>? = null,
    val userDayPosition: PositionIntent.DayIntent? = null,
    val userSchedulePosition: PositionIntent.ScheduleIntent? = null
)
