/*
 * Read-only view of a beacon device: its serial, original serial and linked actions.
 */
package app.beacon;

import java.util.Set;

public interface BeaconDevice {
    String getSerial();

    Set<BeaconAction> getActions();

    String getOriginalSerial();
}
