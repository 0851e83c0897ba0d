/*
 * Nests the map fragment's view in a host layout and turns the asynchronous map callback into a
 * field plus a main-thread hook. The order is: onCreate calls setupView, onCreateView places the
 * map view in the host, and onViewCreated requests the map, whose callback stores it and posts
 * onMapReady. Subclasses override setupView and onMapReady, not these lifecycle methods.
 */
package maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import app.resources.R;

/**
 * The map screens' fragment: the map view of play-services-maps; `map` is set once the map is
 * ready, and onMapReady runs once the screen's views are set up. setupView runs in onCreate, as
 * in the other screens. The map sits in layout map_host, under the views the map screens look up
 * (region bar, static map).
 */
public abstract class MapHostFragment extends SupportMapFragment {

    protected GoogleMap map;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupView runs after super.onCreate but before any view exists, so it cannot reach the
        // host's views.
        setupView(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup host = (ViewGroup) inflater.inflate(R.layout.map_host, container, false);
        ((ViewGroup) host.findViewById(R.id.map_host_map)).addView(super.onCreateView(inflater, host, savedInstanceState));
        return host;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getMapAsync(googleMap -> {
            map = googleMap;
            // Posting to the main looper runs onMapReady on the UI thread in a later turn, after
            // this callback has returned, whatever thread delivered the map.
            new Handler(Looper.getMainLooper()).post(this::onMapReady);
        });
    }

    /** The map comes from the renderer's stand-in (stubs/maps/MapRenderer): this host has no Google Play services. */
    @Override
    public void getMapAsync(OnMapReadyCallback callback) {
        MapRenderer.getMapAsync(this, callback);
    }

    /** The map is ready; `map` is set. */
    public void onMapReady() {
    }

    protected void setupView(Bundle savedInstanceState) {
    }
}
