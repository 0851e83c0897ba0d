/*
 * Parses a fixed-layout date-time text column from an Android Cursor into a UTC ZonedDateTime. A
 * SQL NULL column gives null without logging. A value of the wrong shape or with out-of-range
 * fields also gives null, and the raw string is logged through Logger instead of an exception
 * being thrown.
 */
package app.database

import android.database.Cursor
import app.util.Logger
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.DateTimeException

/** Reads a "yyyy-MM-dd HH:mm:ss" column value as a UTC date-time. */
internal fun Cursor.readDateTime(index: Int): ZonedDateTime? = getString(index)?.let { dateTimeString ->
    try {
        // The length check comes first so that the index reads below can't go past the end. Any
        // failed require throws IllegalArgumentException, which the second catch turns into null.
        // Each field below is built positionally, for example minutes from the digits at indices
        // 14 and 15: '0' and '7' give 0*10+7 = 7.
        require(dateTimeString.length == 19) { "Required string length of 19, found ${dateTimeString.length}" }
        require(dateTimeString[4] == '-') { "Missing required '-' at index 4" }
        require(dateTimeString[7] == '-') { "Missing required '-' at index 7" }
        require(dateTimeString[10] == ' ') { "Missing required ' ' at index 10" }
        require(dateTimeString[13] == ':') { "Missing required ':' at index 13" }
        require(dateTimeString[16] == ':') { "Missing required ':' at index 16" }
        // A non-digit makes Character.digit return -1, so a field can come out out of range.
        // ZonedDateTime.of then throws DateTimeException, which the first catch block handles.
        ZonedDateTime.of(
            Character.digit(dateTimeString[0], 10) * 1000 +
                Character.digit(dateTimeString[1], 10) * 100 +
                Character.digit(dateTimeString[2], 10) * 10 +
                Character.digit(dateTimeString[3], 10),
            Character.digit(dateTimeString[5], 10) * 10 +
                Character.digit(dateTimeString[6], 10),
            Character.digit(dateTimeString[8], 10) * 10 +
                Character.digit(dateTimeString[9], 10),
            Character.digit(dateTimeString[11], 10) * 10 +
                Character.digit(dateTimeString[12], 10),
            Character.digit(dateTimeString[14], 10) * 10 +
                Character.digit(dateTimeString[15], 10),
            Character.digit(dateTimeString[17], 10) * 10 +
                Character.digit(dateTimeString[18], 10),
            0,
            ZoneOffset.UTC
        )
    } catch (e: DateTimeException) {
        Logger.debug("DatabaseExt", "Error parsing database DateTime string: $dateTimeString")
        null
    } catch (e: IllegalArgumentException) {
        Logger.debug("DatabaseExt", "Error parsing database DateTime string: $dateTimeString")
        null
    }
}
