/*
 * Sends tracking events; anonymize defaults to identity, leaving events unchanged.
 */
package app.analytics

interface EventTracker {

    fun <T : TrackingEvent> trackEvent(event: T, anonymize: (T) -> T = { it })
}
