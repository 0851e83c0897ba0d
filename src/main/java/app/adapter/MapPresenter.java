/*
 * getCenter and getZoom give the starting view; loadData gets the activity, and addOverlays draws
 * onto the GoogleMap it is handed.
 */
package app.adapter;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/** What a map screen shows: its center and zoom, the data it loads and the overlays it draws. */
public interface MapPresenter {
    LatLng getCenter();

    float getZoom();

    void loadData(Activity activity);

    void addOverlays(GoogleMap map);
}
