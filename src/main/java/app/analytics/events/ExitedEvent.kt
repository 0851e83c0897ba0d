/*
 * Tracking event named location_exited.v1, carrying only the base id and timestamp properties.
 */
package app.analytics.events

import app.beacon.event.BeaconEvent

class ExitedEvent(visit: BeaconEvent) : BaseEvent(visit) {

    private val type : String = "location_exited.v1"

    override val name: String
        get() = type
}
