package app.location;

import android.location.Location;

/**
 * Callback receiving each new location reported to a subscriber.
 */
public interface LocationListener {

    /**
     * Called when a new location is given.
     *
     * @param location The location.
     */
    void onLocationChanged(Location location);

}
