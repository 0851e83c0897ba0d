/*
 * Gives subclass events properties holding the visit's serial as id and its timestamp; subclasses
 * supply the name.
 */
package app.analytics.events

import app.analytics.TrackingEvent
import app.beacon.event.BeaconEvent

abstract class BaseEvent(visit: BeaconEvent) : TrackingEvent {

    private val attributes : AnyMap = mapOf(
        "id" to visit.serial,
        "timestamp" to visit.timestamp
    )

    override val properties: AnyMap
        get() = attributes
}
