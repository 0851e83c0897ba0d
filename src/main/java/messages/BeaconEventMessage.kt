package messages

import app.beacon.event.BeaconEvent

/**
 * Posted on the event bus for every beacon event.
 */
class BeaconEventMessage(val event: BeaconEvent)
