/*
 * Supplies a LatLng location and a float zoom, is set up with an Activity, and receives a MapView
 * through setOnMapListener.
 */
package app.adapter;

import android.app.Activity;

import com.google.android.gms.maps.MapView;

import com.google.android.gms.maps.model.LatLng;

public interface MapLocationProvider {

    /** Returns the latitude and longitude. */
    LatLng getLocation();

    void setup(Activity activity);

    void setOnMapListener(MapView mapComponent);

    float getZoom();
}
