package app.analytics.events

import app.analytics.TrackingEvent
import visits.BeaconEvent

abstract class BaseEvent(visit: BeaconEvent) : TrackingEvent {

    /**
     * Built once at construction, so later changes to the visit are not reflected.
     */
    private val attributes : AnyMap = mapOf(
        "id" to visit.id,
        "timestamp" to visit.timestamp
    )

    override val properties: AnyMap
        get() = attributes
}
