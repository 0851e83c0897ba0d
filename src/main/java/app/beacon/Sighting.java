package app.beacon;

import android.os.Parcelable;

/**
 * Definition of a Sighting reported for a beacon event.
 */
public interface Sighting extends  Comparable<Sighting>, Parcelable {

    /**
     * The signal reported by its data source.
     * @return The Sightings signal strength.
     */
    public int getSignal();
}
