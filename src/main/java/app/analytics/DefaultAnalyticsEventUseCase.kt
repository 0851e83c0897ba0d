/*
 * Forwards tracking events to toolbarState as an Event made of name and properties, applying the
 * caller's anonymize function only in anonymous mode.
 */
package app.analytics

import app.analytics2.Event
import app.session2.ScreenView as AnalyticsComponent
class DefaultAnalyticsEventUseCase(
        private val analyticsComponent: AnalyticsComponent
) : EventTracker {

    override fun <T : TrackingEvent> trackEvent(event: T, anonymize: (T) -> T) {
        val config = analyticsComponent.analyticsSettings
        val anonymizedEvent = if (config.isAnonymous) anonymize(event) else event
        sendEvent(anonymizedEvent)
    }

    private fun sendEvent(event: TrackingEvent?) {
        event?.let {
            // Null properties are sent as an empty map, and a null event sends nothing.
            analyticsComponent.toolbarState.trackEvent(Event(it.name, it.properties ?: emptyMap()))
        }
    }
}
