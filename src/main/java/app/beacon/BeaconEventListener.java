package app.beacon;

import app.beacon.event.BeaconEvent;

/**
 * Listener interface for beacon events
 */
public interface BeaconEventListener {
    /**
     * Called for each beacon event delivered to the listener.
     */
    void onBeaconEvent(BeaconEvent event);
}
