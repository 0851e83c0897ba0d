package model

import java.time.ZonedDateTime

/**
 * Filter of session queries: sessions starting at or after [start], ending by [stop], in any of
 * [categories] (category serials), at most [limit] of them.
 */
data class BeaconDelegate(
    val start: ZonedDateTime? = null,
    val stop: ZonedDateTime? = null,
    val categories: List<String>? = null,
    val limit: Long? = null
)
