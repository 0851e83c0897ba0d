package maps;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map screens' fragment: the map view of play-services-maps; `map` is set once the map is
 * ready, and then onMapReady runs. setupView runs in onCreate, as in the other screens.
 */
public abstract class MapHostFragment extends SupportMapFragment {

    protected GoogleMap map;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getMapAsync(googleMap -> {
            map = googleMap;
            onMapReady();
        });
    }

    /** The map is ready; `map` is set. */
    public void onMapReady() {
    }

    protected void setupView(Bundle savedInstanceState) {
    }
}
