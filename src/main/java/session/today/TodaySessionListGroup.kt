/*
 * A schedule page key that names one day's section by title and date.
 */
package session.today

import schedule.PageKey
import java.time.ZonedDateTime

data class TodaySessionListGroup(
   val title: String,
   val day: ZonedDateTime
) : PageKey
