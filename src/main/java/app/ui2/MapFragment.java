/*
 * Shows one venue on the map. Once the map is ready, a VenueMapPresenter is built for the venue,
 * with a LocationSource whose callback is onVenueLoaded, and the presenter loads its data. When
 * the venue has loaded, the camera moves to it and then the presenter adds its overlays.
 */
package app.ui2;

import app.common.LocationSource;
import app.ui.VenueMapPresenter;

/**
 * The full map of one venue ("/internal_map_detail", opened from a detail screen's map): the venue
 * whose serial the navigation carries, its marker and overlays, with the camera on it.
 */
public class MapFragment extends BaseMapFragment {

    @Override
    public void onMapReady() {
        // setMapDelegate has to run before the next line, which uses mapDelegate.
        setMapDelegate(new VenueMapPresenter(venue, new LocationSource(map, this::onVenueLoaded)));
        mapDelegate.loadData(getActivity());
    }

    /**
     * Returns kotlin.Unit because LocationSource takes a Kotlin callback that returns Unit.
     */
    private kotlin.Unit onVenueLoaded() {
        moveToVenue();
        mapDelegate.addOverlays(map);
        return kotlin.Unit.INSTANCE;
    }
}
