/*
 * Builds a tracking event with a fixed, versioned name and a property map holding the sequence id
 * and screen id given at construction.
 */
package events

import app.analytics.TrackingEvent

/**
 * Tracked once per load of a discover screen: the requested sequence id and the screen it gave.
 */
class DiscoverScreenViewEvent(sequenceId: String, screenId: String) : TrackingEvent {
    override val name = "discover_screen_view.v1"
    override val properties: Map<String, Any> = hashMapOf(
        "sequence_id" to sequenceId,
        "screen_id" to screenId
    )
}
