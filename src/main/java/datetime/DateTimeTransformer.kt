/*
 * Resolves one ZoneId when an instance is built, and declares two range conversions that
 * subclasses implement against that zone.
 */
package datetime

import app.util.Logger
import java.time.DateTimeException
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Date

abstract class DateTimeTransformer(eventTimezone: String, isHybrid: Boolean, hybridTimezone: String?) {

    // Hybrid mode uses the given timezone or the device default; otherwise the event timezone.
    val zoneId: ZoneId =
        try {
            if (isHybrid) {
                // A null hybridTimezone falls back to the device default zone. A non-null but
                // invalid id throws instead, so it ends in UTC rather than the default.
                hybridTimezone?.let { ZoneId.of(it) } ?: ZoneId.systemDefault()
            } else {
                ZoneId.of(eventTimezone)
            }
        } catch (e: DateTimeException) {
            Logger.warning("DateTimeTransformer", "Unable to parse timezone. Using default of UTC.")
            ZoneId.of("UTC")
        }

    abstract fun convertZonedRange(
        zonedStartDateTime: ZonedDateTime?,
        zonedEndDateTime: ZonedDateTime?,
    ): Pair<ZonedDateTime?, ZonedDateTime?>

    abstract fun convertDateRange(
        startDateTime: Date?,
        endDateTime: Date?,
    ): Pair<ZonedDateTime?, ZonedDateTime?>

    companion object
}
