/*
 * Holds one session's id, title, and start and stop times as value data.
 */
package app.session3

import java.time.ZonedDateTime

data class Session(
    val id: String,
    internal val title: String,
    val timeStart: ZonedDateTime,
    val timeStop: ZonedDateTime
)
