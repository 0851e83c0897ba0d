/*
 * Tracking event named location_action.v1 whose properties are the base id and timestamp plus the
 * action's serial.
 */
package app.analytics.events

import app.beacon.BeaconAction
import app.beacon.event.BeaconEvent

class ActionLocationEvent(visit: BeaconEvent, action: BeaconAction) : BaseEvent(visit) {
    private val type : String = "location_action.v1"
    /**
     * Copies the base map once, at construction.
     */
    private val attributes: AnyMap = super.properties.toMutableMap().apply {
        put("action_id", action.serial)
    }

    override val name: String
        get() = type

    override val properties: AnyMap
        get() = attributes
}
