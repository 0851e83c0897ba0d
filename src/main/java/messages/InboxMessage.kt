/*
 * Adapts a push message to an inbox item: subtitle serves as the description, and the send time is
 * parsed from dateString each time it is read.
 */
package messages

import inbox.InboxItem
import java.time.Instant
import java.time.format.DateTimeParseException
import java.util.Date

/**
 * A rich push message of the inbox; dateString is the ISO-8601 time it was sent.
 */
data class InboxMessage(
    override val id: String,
    override val title: String,
    val subtitle: String?,
    val dateString: String?,
    override val isRead: Boolean,
    val link: String?,
    val data: Map<String, String>
) : InboxItem {
    override val description: String?
        get() = subtitle

    override val timeSent: Date
        get() = try {
            // A missing or unparsable string yields Date(0), the epoch, so such a message carries
            // the earliest possible send time.
            Date.from(Instant.parse(dateString))
        } catch (e: DateTimeParseException) {
            Date(0)
        } catch (e: NullPointerException) {
            Date(0)
        }
}
