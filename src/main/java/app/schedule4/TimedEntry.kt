/*
 * Contract for entries that expose a zoned time and an active flag.
 */
package app.schedule4

import java.time.ZonedDateTime

interface TimedEntry {
    val time: ZonedDateTime;
    val isActive: Boolean;
}
