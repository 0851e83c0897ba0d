/*
 * addMarker pairs each marker with its item's serial; onLocationLoaded marks the end of the load.
 */
package app.adapter;

import com.google.android.gms.maps.model.MarkerOptions;

/** The map screen as its presenter feeds it: a marker per item, and the end of the location load. */
public interface MapPresenterCallback {
    void addMarker(MarkerOptions marker, long serial);

    void onLocationLoaded();
}
