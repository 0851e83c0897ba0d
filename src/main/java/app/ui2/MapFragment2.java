/*
 * Base fragment that shows venue markers on a map hosted in a child MapDialogFragment and keeps
 * them in step with a cursor of venue ids. On resume a MapDialogFragment is added to the map
 * container if none is there. When it reports a dismiss, its map callback goes to
 * setMapController, which stores the map and runs setupMap, then the subclass's onMapSetup.
 * processCursor reads ids on the disk executor; the main thread hands them back to the disk
 * executor, where each venue's pin image is loaded before its marker is added on the main thread.
 * Markers are cached by venue serial and cleared with the map in onDestroyView.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import androidx.collection.LongSparseArray;

import app.config2.AppConfig;
import app.config2.InfoConfig;

import app.content.MapMarkerData;
import app.content.PreferenceStore;
import app.content.Venue;
import app.content.VenueCategory;

import app.adapter2.MarkerInfoWindowAdapter;

import app.map.dialog.MapDialogFragment;
import app.map.dialog.PinDialogs;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import mapregion.MapRegion;

import com.google.android.gms.maps.CameraUpdateFactory;
import maps.MapView;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsTwo;

import app.sync.AppExecutors;

import app.util.AppUtils;
import app.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class MapFragment2 extends BaseFragment implements
        MapView.OnMarkerClickListener,
        MapView.OnMarkerDragListener,
        MapView.OnCameraChangeListener,
        MapDialogFragment.DismissListener {
    protected MapView map;
    /**
     * Keyed by venue serial; an entry keeps its marker until it is removed, since cacheMarker
     * never replaces one.
     */
    private final LongSparseArray<Marker> markers = new LongSparseArray<>();
    /**
     * A value of -1 means no marker is waiting to have its info window opened.
     */
    private long pendingMarkerId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.fragmentMap, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        setupMapFragment();
    }

    private String venueMarkerTag(long id) {
        // For id 42 the tag is "VENUE-42- "; onMarkerClick relies on PinDialogs.parseMarkerKey to
        // turn a marker back into a type and id.
        return MapMarkerData.MarkerType.VENUE.name() + "-" + id + "- ";
    }

    private void setMapController(MapView map) {
        this.map = map;
        if (this.map != null) {
            initMap();
        }
    }

    protected double getDefaultLatitude() {
        return InfoConfig.getGpsLat();
    }

    protected double getDefaultLongitude() {
        return InfoConfig.getGpsLong();
    }

    protected float getDefaultZoom() {
        return 15;
    }

    protected void setupMapFragment() {
        ensureMapFragment();
    }

    private void ensureMapFragment() {
        // Nothing is added once a map is held or when AppUtils.isGlEsAtLeast2 reports false. A
        // MapDialogFragment already in the container is left in place, so repeated resumes do not
        // stack map fragments.
        if (map == null && AppUtils.isGlEsAtLeast2(getActivity())) {
            FragmentManager fragmentManager = getChildFragmentManager();
            int containerId = ResourceIds2.mapContainer;
            Fragment fragment = fragmentManager.findFragmentById(containerId);
            if (!(fragment instanceof MapDialogFragment)) {
                MapDialogFragment mapDialogFragment = new MapDialogFragment();
                mapDialogFragment.setDismissListener(this);
                getChildFragmentManager().beginTransaction().add(containerId, mapDialogFragment).commit();
            }
        }
    }

    protected void setupMap() {
        ViewGroup parent = null;
        View parentView = getView();
        // The info window adapter gets the root only when it is a ViewGroup; otherwise it gets
        // null.
        if (parentView instanceof ViewGroup) {
            parent = (ViewGroup) parentView;
            parent.requestTransparentRegion(parentView);
        }


        int mapType = AppConfig.isSatelliteMapView() ? 2 : 1;
        map.setMapType(mapType);
        map.setOnMarkerClickListener(this);
        map.setOnMarkerDragListener(this);
        map.setInfoWindowAdapter(new MarkerInfoWindowAdapter(parent));
        map.setOnCameraChangeListener(this);

    }


    protected abstract long getEventId();

    protected abstract void onPlaceSelected(MapRegion place);

    protected abstract void onMapSetup();

    public void initMap() {
        setupMap();
        onMapSetup();
    }

    private void cacheMarker(long id, MarkerOptions markerOptions) {
        Marker marker = markers.get(id);
        // An id already cached keeps its first marker and the new options are dropped, so a
        // changed pin must be removed first, as replaceMarker does when bounding box mode is off.
        if (marker == null) {
            marker = map.addMarker(markerOptions);
            markers.put(id, marker);
        }
    }

    @Override
    public void onCameraIdle() {
        // Each time the camera settles, it is placed again within the zoom range saved for this
        // event.
        clampZoom(map.getCameraPosition());
    }

    protected void clampZoom(CameraPosition position) {
        float zoom = position.zoom;
        // The saved limits are keyed by event id and default to the map's own min and max zoom.
        // With min 10 and max 18, zoom 8 moves to 10, zoom 20 moves to 18 and zoom 12 stays at 12.
        // When the saved min exceeds the saved max, only the lower bound applies.
        float minZoom = PreferenceStore.getDefault().getFloat("PREF_SAVED_ZOOM_MIN" + getEventId(), map.getMinZoom());
        float maxZoom = PreferenceStore.getDefault().getFloat("PREF_SAVED_ZOOM_MAX" + getEventId(), map.getMaxZoom());
        if (zoom < minZoom) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(position.target, minZoom));
        } else if (zoom > maxZoom && minZoom <= maxZoom) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(position.target, maxZoom));
        } else {
            // Even inside the range, the camera is moved again to the same target and zoom.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(position.target, zoom));
        }
    }

    @Override
    public void onMarkerClick(Marker marker) {
        // A venue marker publishes a change for that venue and a user pin opens the pin options
        // dialog; markers that parse to null or to another type are ignored.
        MapMarkerData mapMarkerData = PinDialogs.parseMarkerKey(marker);
        if (mapMarkerData != null) {
            if (mapMarkerData.type == MapMarkerData.MarkerType.VENUE) {
                new Venue(mapMarkerData.id).publishChange();
            } else if (mapMarkerData.type == MapMarkerData.MarkerType.USER_PIN) {
                PinDialogs.showPinOptionsDialog(requireActivity(), marker, mapMarkerData.id, map);
            }
        }
    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

    }

    @Override
    public void onDestroyView() {
        // The cache is emptied with the map, so a later map starts with no markers tied to the
        // destroyed one.
        if (map != null) {
            map.onDestroy();
            map = null;
        }
        markers.clear();
        super.onDestroyView();
    }

    protected void addVenueMarker(Venue venue) {
        Activity activity = getActivity();
        // A venue is skipped when the activity is gone or finishing, or when the venue has no
        // position or an empty name.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LatLng latLng = venue.getLatLng();
        String label = venue.name();
        if (latLng == null || TextUtils.isEmpty(label)) {
            return;
        }
        final long venueIdSerial = venue.getSerial();
        final String venuePhotoUrl = venue.getPinPictureUrl();
        String defaultVenuePhotoUrl = venuePhotoUrl;
        // A venue without its own pin picture uses its category's; with neither, the bundled
        // default pin is decoded and used at once.
        if (TextUtils.isEmpty(defaultVenuePhotoUrl)) {
            VenueCategory vc = new VenueCategory(venue.getVenueCategoryRef());
            defaultVenuePhotoUrl = vc.getPinPictureUrl();
        }
        if (AppUtils.isNotEmpty(defaultVenuePhotoUrl)) {
            // The image callback drops a null bitmap, so a failed load adds no marker for that
            // venue.
            ImageUtil.loadFromUrl(defaultVenuePhotoUrl, (b) -> {
                onBitmapLoaded(latLng, label, venueIdSerial, b);
            });
        } else {
            Context context = getContext();
            if (context == null) {
                return;
            }
            Bitmap defaultL = BitmapFactory.decodeResource(context.getResources(), ResourceIdsTwo.defaultVenuePin);
            replaceMarker(latLng, label, venueIdSerial, defaultL);
        }
    }

    private void onBitmapLoaded(LatLng latLng, String label, long venueIdSerial, Bitmap bitmap) {
        if (bitmap != null) {
            replaceMarker(latLng, label, venueIdSerial, bitmap);
        }
    }

    private void replaceMarker(LatLng latLng, String label, long venueIdSerial, Bitmap bitmap) {
        // With bounding box mode on, an existing marker for this venue is kept, and cacheMarker
        // then ignores the new options.
        if (!AppConfig.isMapEnableBoundingBox()) {
            removeMarkerById(venueIdSerial);
        }
        addMarker(latLng, label, venueIdSerial, bitmap);

    }

    private void addMarker(LatLng latLng, String label, long venueIdSerial, Bitmap bitmap) {
        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .title(label)
                .tag(venueMarkerTag(venueIdSerial));
        if (bitmap != null) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        } else {
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker());
        }


        // The marker is added on the main thread, and only while a map is still held.
        AppUtils.runOnMainThread(() -> addCachedMarker(venueIdSerial, markerOptions));
    }

    private void removeMarkerById(long venueIdSerial) {
        Marker marker = markers.get(venueIdSerial);
        if (marker != null) {
            // The cached marker is captured now; the map removal and the cache removal both happen
            // later on the main thread.
            AppUtils.runOnMainThread(() -> removeMarker(marker, venueIdSerial));
        }
    }

    private void removeMarker(Marker marker, long venueIdSerial) {
        marker.remove();
        markers.remove(venueIdSerial);
    }

    protected void processCursor(Cursor cursor) {
        if (cursor != null) {
            final Cursor f = cursor;
            // A null cursor is ignored; otherwise it is read on the disk executor.
            AppExecutors.getDisk().execute(() -> collectVenueIds(f));
        }
    }

    private void collectVenueIds(Cursor cursor) {
        List venueIds = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // Every row is walked, but only positions below the map pin limit are kept: with a
                // limit of 100 and 250 rows, the ids at positions 0 to 99 are collected. Column 0
                // holds the id.
                if (cursor.getPosition() < AppConfig.getMapMaxPins()) {
                    venueIds.add(cursor.getLong(0));
                }
            }
            // Moving back before the first row lets the cursor be iterated again from the start.
            cursor.moveToPosition(-1);

        } catch (Exception e) {
            // Any error while reading abandons the update and leaves the current markers as they
            // are.
            return;
        }
        if (getActivity() != null) {
            AppUtils.runOnMainThread(() -> onVenueIdsCollected(venueIds));

        }
    }

    private void onVenueIdsCollected(List venueIds) {
        processVenueIds(venueIds);
    }

    protected void processVenueIds(List<Long> venueIds) {
        if (venueIds == null) {
            return;
        }
        // Venue lookups and image loads start on the disk executor; a null list does nothing.
        AppExecutors.getDisk().execute(() -> updateMarkers(venueIds));
    }

    private void updateMarkers(List venueIds) {
        for (Long id : (List<Long>) venueIds) {
            if (id != null) {
                Venue venue = new Venue(id);
                // An id whose venue has no serial gets no marker.
                if (venue.hasSerial()) {
                    addVenueMarker(venue);
                }
            }
        }
        // After the adds are started, cached markers whose id is not in the new list are removed,
        // and then a pending selection is tried again.
        AppUtils.runOnMainThread(() -> {
            ArrayList<Long> toRemove = new ArrayList<>();
            for (int i = 0; i < markers.size(); i++) {
                long key = markers.keyAt(i);
                if (!venueIds.contains(key)) {
                    toRemove.add(key);
                }
            }
            for (Long id : toRemove) {
                removeMarkerById(id);
            }
            selectPendingMarker();
        });
    }

    private void addCachedMarker(long venueIdSerial, MarkerOptions markerOptions) {
        if (map != null) {
            cacheMarker(venueIdSerial, markerOptions);
            // Each new marker may be the one a caller asked to select, so the pending id is
            // checked again here.
            selectPendingMarker();
        }
    }


    protected void setPendingMarker(long pendingMarkerId) {
        // The id is a venue serial. Its info window opens once the marker for that serial is in
        // the cache, whether that is already the case or happens after a later add.
        this.pendingMarkerId = pendingMarkerId;
    }

    private void selectPendingMarker() {
        if (pendingMarkerId != -1) {
            Marker marker = markers.get(pendingMarkerId);
            if (marker != null) {
                AppUtils.runOnMainThread(() -> marker.showInfoWindow());
                // The pending id is cleared once its marker exists and its info window is opened.
                pendingMarkerId = -1;
            }
        }
    }

    @Override
    public void onDismiss() {
        // The map is handed over only while the container still holds a MapDialogFragment; its
        // callback runs setMapController, which initializes the map when it is non-null.
        Fragment fragment = getChildFragmentManager().findFragmentById(ResourceIds2.mapContainer);
        if (fragment instanceof MapDialogFragment) {
            ((MapDialogFragment) fragment).setMapCallback(mapController -> setMapController(mapController));
        }
    }
}
