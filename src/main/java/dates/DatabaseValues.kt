package dates

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 * A time as the local tables store it: ISO text with its offset, which ZonedDateTime.parse reads
 * back; null stays null.
 */
fun ZonedDateTime?.toDatabaseValue(): String? = this?.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
