/*
 * Builds the text shown when a new registration conflicts with an existing one, filling
 * placeholders with the name, formatted start and stop times and venue name of the event being
 * added and the event being removed. formatConflict reads only the first entry of the add and
 * remove lists and parses their ids as Long. It loads Event and Venue objects from those ids and
 * passes each event's dates through DateTimeTransformer before DateRangeFormatter formats them. If
 * either list is empty or an id is not numeric, the template comes back unchanged.
 */
package registration.takeover

import app.content.Event
import app.content.Venue
import app.datetime.DateRangeFormatter
import datetime.DateTimeTransformer
import registration2.ConflictingRegistrations

open class ConflictMessageFormatter(
    private val dateTimeFormatter: DateRangeFormatter,
    private val dateTimeTransformer: DateTimeTransformer
) {
    /**
     * Formats a conflict message with event details.
     *
     * @param conflictingRegistrations The conflicting registrations
     * @param originalText The message text with placeholders
     * @return Formatted message with event details substituted
     */
    fun formatConflict(
        conflictingRegistrations: ConflictingRegistrations,
        originalText: String
    ): String {

        // Both sides are needed to fill the template, so an empty list on either side returns the
        // text with its placeholders still in place.
        if (conflictingRegistrations.add.isEmpty()
            || conflictingRegistrations.remove.isEmpty()) {
            return originalText
        }

        // A non-numeric id such as "abc" makes toLongOrNull yield null, and the unfilled template
        // is returned.
        val newEventId = conflictingRegistrations.add[0].objectIdentifier.id.toLongOrNull() ?: return originalText
        val oldEventId = conflictingRegistrations.remove[0].objectIdentifier.id.toLongOrNull() ?: return originalText

        val newEvent = Event(newEventId)
        val oldEvent = Event(oldEventId)

        // Dates go through two steps: convertDateRange, then convertZonedRange on its result. The
        // second step depends on the first, so the order cannot be swapped.
        val (oldStartLocal, oldEndLocal) = dateTimeTransformer.convertDateRange(oldEvent.startDate, oldEvent.endDate)
        val (newStartLocal, newEndLocal) = dateTimeTransformer.convertDateRange(newEvent.startDate, newEvent.endDate)

        val (oldStartZoned, oldEndZoned) = dateTimeTransformer.convertZonedRange(oldStartLocal, oldEndLocal)
        val (newStartZoned, newEndZoned) = dateTimeTransformer.convertZonedRange(newStartLocal, newEndLocal)

        // formatDateRange returns a pair: first fills the time_start placeholder and second fills
        // time_stop.
        val oldFormatted = dateTimeFormatter.formatDateRange(oldStartZoned, oldEndZoned)
        val newFormatted = dateTimeFormatter.formatDateRange(newStartZoned, newEndZoned)
        val oldVenue = Venue(oldEvent.venueId)
        val newVenue = Venue(newEvent.venueId)

        // Missing names become empty strings. The literal two-character sequence backslash-n is
        // replaced last with the platform line separator, so stored text "A\nB" renders as two
        // lines.
        return originalText
            .replace("{:event_old.name:}", oldEvent.name() ?: "")
            .replace("{:event_old.time_start:}", oldFormatted.first)
            .replace("{:event_old.time_stop:}", oldFormatted.second)
            .replace("{:event_old.venue:}", oldVenue.name() ?: "")
            .replace("{:event_new.name:}", newEvent.name() ?: "")
            .replace("{:event_new.time_start:}", newFormatted.first)
            .replace("{:event_new.time_stop:}", newFormatted.second)
            .replace("{:event_new.venue:}", newVenue.name() ?: "")
            .replace("\\n", System.lineSeparator())
    }

}
