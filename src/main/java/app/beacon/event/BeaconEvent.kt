package app.beacon.event

import app.beacon.BeaconAction
import app.beacon.Sighting
import app.beacon.TriggerType

/**
 * One beacon visit: the beacon's serial, whether it was an arrival, a dwell or a departure, the
 * sighting that caused it (null when simulated), when it happened, how long the device dwelt
 * (milliseconds) and the push tag of the beacon's region.
 */
data class BeaconEvent(
    val serial: String,
    val triggerType: TriggerType,
    val sighting: Sighting?,
    val timestamp: Long,
    val dwellTime: Long,
    val tag: String?
) {
    /**
     * An action runs for an event of its own trigger type while it is active; a dwell action needs
     * its minimum dwell time, and a sighted beacon must be in the action's signal range.
     */
    fun matchesAction(action: BeaconAction): Boolean =
        action.triggerType == triggerType && action.isActiveNow &&
            (triggerType != TriggerType.DWELL || dwellTime >= action.minDwellMillis) &&
            (sighting == null || action.isRssiInRange(sighting.signal))
}
