/*
 * Broadcasts on EventBus whether a list holds any event without a private code; an empty list
 * posts false.
 */
package app.eventselection

import app.bus.EventBus
import app.event.EventDTO

class PublicEventsFlag(val hasPublicEvent: Boolean) {
    companion object {
        fun updateFlag(events: List<EventDTO>) {
            EventBus.post(
                PublicEventsFlag(events.any { !it.hasPrivateCode })
            )
        }
    }
}
