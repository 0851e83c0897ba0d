/*
 * Adapts the map presenter callback to one GoogleMap. Each marker it receives is added to that
 * map. The location-loaded signal is forwarded to the Kotlin function given at construction.
 */
package app.common;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;

import app.adapter.MapPresenterCallback;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Feeds a map presenter's results to one map: its markers go on the map, and once the location
 * has loaded the given callback runs.
 */
public class LocationSource implements MapPresenterCallback {
    private final GoogleMap map;
    private final Function0<Unit> onLocationLoaded;

    public LocationSource(GoogleMap map, Function0<Unit> onLocationLoaded) {
        this.map = map;
        this.onLocationLoaded = onLocationLoaded;
    }

    @Override
    public void addMarker(MarkerOptions marker, long serial) {
        // The serial argument is ignored; only the marker options reach the map.
        map.addMarker(marker);
    }

    @Override
    public void onLocationLoaded() {
        onLocationLoaded.invoke();
    }
}
