/*
 * Contract for a beacon scanner: availability, permission and Bluetooth checks, running state, a
 * stream of beacon events, and stopping.
 */
package app.beacon;

import io.reactivex.Observable;

import app.beacon.event.BeaconEvent;

/**
 * BeaconMonitor interface for monitoring beacon regions
 */
public interface BeaconMonitor {

    boolean isAvailable();

    boolean hasPermission();

    boolean isBluetoothOn();

    boolean isRunning();

    Observable<BeaconEvent> observeEvents();

    void stop();
}
