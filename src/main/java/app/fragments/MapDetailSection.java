/*
 * Shows an embedded map for the venue derived from the section's item, with a venue row above it
 * for events, event types and venues. createContentView first runs initMap, which creates the
 * placeholder and, for events, starts a background check of whether all the event's rows share one
 * venue. It then inflates the map, and getMapAsync leads to onMapReady, which builds the presenter
 * that loads the map data and later centers the camera. Lifecycle calls are forwarded to the map
 * view once it exists, and getState decides when the section is hidden.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.view.FavoriteView;

import app.adapter.Attachable;
import app.adapter.CardHost;
import app.adapter2.MarkerInfoWindowAdapter;
import app.common.LocationSource;
import app.content.DataObject;
import app.content.Event;
import app.content.EventType;
import app.content.Venue;
import app.model.SearchType;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.sync.AppExecutors;
import app.ui.VenueMapPresenter;
import app.util.ActionRouter;
import app.util.AppUtils;
import app.util.CursorUtil;
import app.util.EntityFactory;
import app.util.SqlCursorLoader;
import app.util.ViewUtil;
import analytics.Nav;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A section to display and control an embedded map
 */
public class MapDetailSection extends DetailsSection implements Attachable {

    private TextView placeholderView;
    private com.google.android.gms.maps.MapView mapView;
    com.google.android.gms.maps.GoogleMap googleMap;
    /**
     * The item converted to a venue model. It supplies the name, subtitle, coordinates and serial
     * used by the map and its navigation.
     */
    private final Venue item2;
    /**
     * A second parse of the same options column, kept only when the text is a JSON object;
     * otherwise it stays null and the presenter's zoom is used.
     */
    private JSONObject styleOptions2;

    private VenueMapPresenter mapController;

    @SuppressLint("UseSparseArrays")
    private final Map<Long, com.google.android.gms.maps.model.Marker> mapMarkers =
            new HashMap<>();

    /**
     * Written on the serial executor by checkSingleVenue and read on the main thread by getState,
     * hence volatile. It starts true, so getState does not hide an event's map until a second
     * venue is found.
     */
    private volatile boolean singleVenue = true;

    public MapDetailSection(@NonNull Cursor cursor, @NonNull CardHost host, @NonNull DataObject item) {
        super(cursor, host, item);
        item2 = EntityFactory.toVenueModel(item);

        final String wrapper = cursor.getString(4);

        if (!TextUtils.isEmpty(wrapper)) {
            try {
                styleOptions2 = new JSONObject(wrapper);
            } catch (JSONException ignored) {
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void initMap() {
        placeholderView = new TextView(getContext());
        placeholderView.setText("No map");

        if (this.isSectionType(SearchType.EVENT)) {
            final Event event = (Event) getItem();
            final FragmentActivity activity = getActivity();
            final SqlCursorLoader loader;

            if (activity == null) {
                loader = null;
            } else {
                loader = event.queryDetail(activity);
            }

            // The loader's cursor is loaded synchronously, so the check runs on the serial
            // background executor rather than the main thread. With no activity the loader is null
            // and the task returns at once.
            AppExecutors.getSerial().execute(() -> checkSingleVenue(loader));
        }
    }

    private void checkSingleVenue(SqlCursorLoader loader) {
        if (loader == null) {
            return;
        }

        // A lastSerial of 0 means no venue serial has been seen yet. For venue serials 5, 5, 7,
        // the third row sets singleVenue to false and the loop stops on the next pass.
        Cursor cursor = loader.loadInBackground();
        long lastSerial = 0L;

        while (cursor != null) {
            if (!(cursor.moveToNext() && singleVenue)) {
                break;
            }

            long serial = cursor.getLong(Event.projection().indexOfName("venue.serial"));

            if (lastSerial == 0) {
                lastSerial = serial;
            } else if (lastSerial != serial) {
                singleVenue = false;
            }
        }
        // Visibility is reapplied on the main thread, where getState now sees the result of the
        // check.
        CursorUtil.closeQuietly(cursor);
        AppUtils.runOnMainThread(this::updateVisibility);
    }

    private void onMapClick(View view) {
        if (item instanceof EventType) {
            ActionRouter.routeDefault(new Nav(item2));
        } else {
            ActionRouter.refresh(item2);
        }
    }

    /**
     * The zoom prefers android_map_zoom_level, then map_zoom_level, then the presenter's zoom.
     * With {"map_zoom_level": 12} the zoom is 12. When options exist the fallback is truncated, so
     * a presenter zoom of 14.7 becomes 14; with no options the presenter's value is used
     * unchanged.
     */
    private void applyCamera(LatLng location, com.google.android.gms.maps.GoogleMap map) {
        googleMap = map;

        float zoomLevel = mapController.getZoom();
        JSONObject options = styleOptions2;
        if (options != null) {
            zoomLevel = options
                    .optInt("android_map_zoom_level",
                            options
                                    .optInt("map_zoom_level", (int) zoomLevel));
        }
        googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(location, zoomLevel));
        mapController.addOverlays(googleMap);
    }

    private void openMapDetail(LatLng latlng) {
        final Nav nav = new Nav("/internal_map_detail");
        nav.setSerial(item2.getSerial() + "");
        ActionRouter.routeAction(nav, true);
    }

    /**
     * Callback handed to LocationSource. It recenters on the venue and returns Unit because the
     * Kotlin function type requires it.
     */
    private kotlin.Unit centerOnUser() {
        centerOnVenue();
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Gestures and the toolbar are turned off so the map acts as a static preview, and a tap
     * routes to /internal_map_detail with the venue's serial. The presenter is created here, so
     * code that uses mapController depends on this having run.
     */
    private void onMapReady(com.google.android.gms.maps.GoogleMap map) {
        googleMap = map;
        com.google.android.gms.maps.UiSettings ui = googleMap.getUiSettings();
        ui.setMapToolbarEnabled(false);
        ui.setAllGesturesEnabled(false);

        googleMap.setOnMapClickListener(createMapClickListener());
        googleMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter(mapView));

        LocationSource source = new LocationSource(googleMap, this::centerOnUser);
        mapController = new VenueMapPresenter(item2, source);
        mapController.loadData(getActivity());
    }

    @NonNull
    private com.google.android.gms.maps.GoogleMap.OnMapClickListener createMapClickListener() {
        return this::openMapDetail;
    }

    private void requestMap() {
        mapView.getMapAsync(this::onMapReady);
    }

    @Override
    public void onSaveState(Bundle state) {
        com.google.android.gms.maps.MapView map = mapView;
        if (map != null) {
            map.onSaveInstanceState(state);
        }
    }

    /**
     * Returns the placeholder instead of the inflated layout when AppUtils.isGlEsAtLeast2 fails or
     * isGooglePlayServicesAvailable returns anything but 0, so initMap must have created the
     * placeholder first. mapView is looked up before these checks, so it is set either way.
     */
    protected View createMapView(Activity activity, ViewGroup parent) {
        ViewGroup view =
                (ViewGroup) LayoutInflater.from(activity).inflate(ResourceIds.resIdC, parent, false);

        mapView = view.findViewById(ResourceIds2.resId2131296873);

        com.google.android.gms.common.GoogleApiAvailability playServices = com.google.android.gms.common.GoogleApiAvailability.getInstance();
        int avail = playServices.isGooglePlayServicesAvailable(context);

        if (!AppUtils.isGlEsAtLeast2(context) || (avail != 0)) {
            return placeholderView;
        }

        com.google.android.gms.maps.MapsInitializer.initialize(activity);

        // No saved state is passed, so the map view is created fresh each time; onResume() then resumes
        // it immediately.
        mapView.onCreate(null);
        mapView.onResume();
        return view;
    }

    @Override
    public void onPause() {
        com.google.android.gms.maps.MapView map = mapView;
        if (map != null) {
            map.onPause();
        }
    }

    /**
     * The state is NOT_ATTACHED without a venue serial. Otherwise an event whose rows name more
     * than one venue is HIDDEN, and so is anything other than an event or event type whose venue
     * has no coordinates. Everything else is VISIBLE.
     */
    @NonNull
    @Override
    public State getState() {
        final DataObject item = this.item2;
        if ((item == null) || !item.hasSerial()) {
            return State.NOT_ATTACHED;
        }

        State state = State.VISIBLE;

        if (isSectionType(SearchType.EVENT) && !singleVenue) {
            state = State.HIDDEN;
        } else if (!((this.item instanceof Event) || (this.item instanceof EventType))
                && item2.getLatLng() == null) {
            state = State.HIDDEN;
        }

        return state;
    }

    /**
     * Does nothing before the map view exists or while the presenter has no center; otherwise the
     * camera moves once the map is available.
     */
    public void centerOnVenue() {
        if (mapView != null) {
            LatLng where = mapController.getCenter();
            if (where != null) {
                mapView.getMapAsync(map -> applyCamera(where, map));
            }
        }
    }

    @Override
    public void onResume() {
        com.google.android.gms.maps.MapView map = mapView;
        if (map != null) {
            map.onResume();
        }
    }

    @Override
    public void onDestroy() {
        com.google.android.gms.maps.MapView map = mapView;
        if (map != null) {
            map.onDestroy();
        }
    }

    @NonNull
    @Override
    protected View createContentView(ViewGroup parent) {
        initMap();

        final FragmentActivity activity = getActivity();
        if (activity == null) {
            //not attached
            return new View(context);
        }

        if (isPlayServicesMissing()) {
            return getPlaceholderView();
        }

        final View map = createMapView(activity, parent);
        requestMap();

        // Events, event types and venues get a vertical layout with a venue row above the map. The
        // row's favorite and subtitle views are hidden, the row is clickable only when the item is
        // not itself a venue, and the map is added only when the venue has coordinates.
        if ((item instanceof Event) || (item instanceof EventType) || (item instanceof Venue)) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);

            String title = item2.name();
            String subtitle = item2.getSubtitle();

            View subtitleView;

            ViewUtil.ListItemBuilder listItemBuilder =
                    ViewUtil.ListItemBuilder.create(getContext(), title)
                            .setSubtitle(subtitle);

            final View venue = listItemBuilder.build();

            if (!(item instanceof Venue)) {
                venue.setOnClickListener(this::onMapClick);
            }

            FavoriteView favoriteView = venue.findViewById(ResourceIds2.resId2131296620);
            if (favoriteView != null) {
                favoriteView.setVisibility(View.GONE);
            }

            subtitleView = venue.findViewById(ResourceIds2.resId2131296548);
            if (subtitleView != null) {
                subtitleView.setVisibility(View.GONE);
            }

            venue.setPadding(0, 0, 0, 0);

            layout.addView(venue);

            if (item2.getLatLng() != null) {
                layout.addView(map);
            }

            return layout;
        }

        return map;
    }

    private View getPlaceholderView() {
        return placeholderView;
    }

    private boolean isPlayServicesMissing() {
        return !AppUtils.isPlayServicesAvailable(getContext());
    }
}
