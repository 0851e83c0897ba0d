/*
 * Sealed set of position requests, one each for a day, a schedule item on a page, or a page, each
 * with an optional day.
 */
package app.schedule2

import java.time.ZonedDateTime

sealed class PositionIntent {
    open val day: ZonedDateTime? = null

    abstract val index: Int?

    data class Day(
        override val index: Int?,
        override val day: ZonedDateTime?,
    ) : PositionIntent()

    data class Schedule(
        override val index: Int?,
        val id: Any?,
        val pageIndex: Int,
        override val day: ZonedDateTime?,
    ) : PositionIntent()

    /**
     * Unlike the other cases, a page index is never null.
     */
    data class Page(
        override val index: Int,
        override val day: ZonedDateTime?,
    ) : PositionIntent()
}
