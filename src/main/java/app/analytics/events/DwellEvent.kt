/*
 * Tracking event named location_dwell.v1 whose properties add the visit's dwell time to the base
 * id and timestamp.
 */
package app.analytics.events

import app.beacon.event.BeaconEvent

class DwellEvent(visit: BeaconEvent) : BaseEvent(visit) {
    private val type : String = "location_dwell.v1"
    private val attributes: AnyMap = super.properties.toMutableMap().apply {
        put("dwell_time", visit.dwellTime)
    }

    override val name: String
        get() = type

    override val properties: AnyMap
        get() = attributes
}
