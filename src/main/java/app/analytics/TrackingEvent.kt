package app.analytics

/**
 * General interface implemented for all the analytics events
 */
interface TrackingEvent {
    val name: String
    /**
     * Null or empty when the event carries no properties.
     */
    val properties: Map<String, Any?>?
}
