/*
 * Analytics event under a fixed versioned name whose only property is the message id.
 */
package app.richpush

import app.analytics.TrackingEvent

class RichPushArrivedEvent(messageId: String) : TrackingEvent {
    override val name = "rich_push_arrived.v1"
    override val properties: Map<String, String> = mapOf("messageId" to messageId)
}
