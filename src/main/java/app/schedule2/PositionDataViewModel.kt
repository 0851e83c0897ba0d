/*
 * Bundles page, day and schedule positions with optional updates and optional user day and
 * schedule positions, which default to null.
 */
package app.schedule2

data class PositionDataViewModel(
    val pagePosition: PositionIntent.Page,
    val dayPosition: PositionIntent.Day,
    val schedulePositions: List<PositionIntent.Schedule>,
    val updates: List<PositionUpdate<*>>? = null,
    val userDayPosition: PositionIntent.Day? = null,
    val userSchedulePosition: PositionIntent.Schedule? = null
)
