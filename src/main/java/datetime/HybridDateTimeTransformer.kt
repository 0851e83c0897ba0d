/*
 * Re-expresses timestamps in the resolved zoneId without changing the instant they denote.
 */
package datetime

import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Date

class HybridDateTimeTransformer(
    eventTimezone: String,
    isHybrid: Boolean,
    hybridTimezone: String? = null,
) : DateTimeTransformer(eventTimezone, isHybrid, hybridTimezone) {

    /**
     * Moves both timestamps to the same instant in [zoneId].
     */
    override fun convertZonedRange(
        zonedStartDateTime: ZonedDateTime?,
        zonedEndDateTime: ZonedDateTime?
    ): Pair<ZonedDateTime?, ZonedDateTime?> {

        // Converting through OffsetDateTime keeps the instant. For example, 12:00Z shown in
        // America/New_York in winter becomes 07:00-05:00. A null input gives null.
        val startZonedIn = zonedStartDateTime?.toOffsetDateTime()?.atZoneSameInstant(zoneId)
        val endZonedIn = zonedEndDateTime?.toOffsetDateTime()?.atZoneSameInstant(zoneId)

        return Pair(startZonedIn, endZonedIn)
    }

    override fun convertDateRange(
        startDateTime: Date?,
        endDateTime: Date?
    ): Pair<ZonedDateTime?, ZonedDateTime?> {

        // A Date carries no zone, so each one is pinned to UTC first. This sets only the starting
        // representation and does not shift the instant.
        return convertZonedRange(
            startDateTime?.toInstant()?.atZone(ZoneId.of("UTC")),
            endDateTime?.toInstant()?.atZone(ZoneId.of("UTC")),
        )
    }

}
