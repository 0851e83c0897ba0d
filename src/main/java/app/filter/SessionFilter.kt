package app.filter

import java.time.ZonedDateTime

/**
 * A deep link's filter of the session list: sessions starting at or after [start], ending at or
 * before [stop], in one of [categories] (event category serials); null means no bound.
 */
data class SessionFilter(
    val start: ZonedDateTime?,
    val stop: ZonedDateTime?,
    val categories: List<String>?
)
