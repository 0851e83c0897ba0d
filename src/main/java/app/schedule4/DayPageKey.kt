package app.schedule4

import java.time.ZonedDateTime
import schedule.PageKey

/**
 * Groups the schedule items of one day; items of the same day share one key.
 */
data class DayPageKey(val day: ZonedDateTime) : PageKey
