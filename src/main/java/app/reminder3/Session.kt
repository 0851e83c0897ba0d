/*
 * Holds a session's id, title and time-zoned start as read-only values.
 */
package app.reminder3

import java.time.ZonedDateTime

data class Session(
        val id: String,
        val title: String,
        val timeStart: ZonedDateTime
)
