/*
 * Converts epoch milliseconds to a ZonedDateTime in UTC, regardless of the device's time zone.
 */
package app.utils

import java.time.Instant
import java.time.ZoneOffset
import java.time.ZonedDateTime

fun epochMillisToZonedDateTime(millis: Long): ZonedDateTime {
    return ZonedDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneOffset.UTC)
}
