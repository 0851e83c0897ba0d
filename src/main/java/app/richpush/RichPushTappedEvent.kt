/*
 * Analytics event for a tapped rich push, carrying the message id, its read status, and the send
 * time formatted as an ISO 8601 string.
 */
package app.richpush

import app.analytics.TrackingEvent
import app.util.DateUtil
import java.util.Date

class RichPushTappedEvent(
        messageId: String,
        readStatus: Boolean,
        timeSent: Date
) : TrackingEvent {
    override val name: String = "rich_push_tapped.v1"
    override val properties = mapOf(
            "messageId" to messageId,
            "readStatus" to readStatus,
            "timeSent" to DateUtil.formatIso8601(timeSent)
    )
}
