package messages

import app.beacon.BeaconAction

/**
 * Posted on the event bus when a beacon action is triggered.
 */
class BeaconActionMessage(val action: BeaconAction)
