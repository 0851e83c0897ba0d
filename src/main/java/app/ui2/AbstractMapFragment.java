/*
 * Shows one of three maps for the current map region: a Google map with overlays, a static image,
 * or a custom map fragment supplied by a map plugin. When the view is created, the region is
 * loaded from the region store on an io thread. On the main thread it goes to the first plugin
 * that accepts it, and the Google map is kept if none does. A local broadcast, registered only
 * while resumed, repeats that choice for the region serial in the intent and saves or clears
 * per-region camera keys in the preference store. applyCameraPosition reads those keys and the
 * zoom limits that clampZoom later enforces.
 */
package app.ui2;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.core.model.ProductCore;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.ortiz.touchview.TouchImageView;
import com.selbero.azimov.Controller;
import com.selbero.azimov.view.BottomBarView;

import mapregion.MapRegion;
import mapregion.MapRegionProvider;

import app.map.dialog.PinDialogs;

import io.reactivex.disposables.CompositeDisposable;

import app.content.Venue;
import app.content.PreferenceStore;
import app.content.ResourceUtils;
import app.content.ActionDialog;
import app.content.MapMarkerData;
import app.content.ModelDatabase;
import app.content.UserLocationStore;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.resources.ResourceIds2;
import app.resources.StringIds;

import app.config2.AccessibilityStrings;
import app.config2.AppConfig;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import app.map.model.Cancellable;

import map.MapComponent;
import map.MapPlugin;

import analytics.Nav;

import app.model.MapProvider;

import app.adapter.KeyValueStore;
import app.adapter.MapEventListener;

import app.util.AppUtils;
import app.util.BottomBarFinder;
import app.util.ClassNameList;
import app.util.Logger;
import app.util.LocationUtil;
import app.util.MapOverlaysUtils;
import app.util.MapPinUtils;

import app.bus.EventBus;
import events.DrawerRequest;
import com.squareup.otto.Subscribe;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.location.LocationClient;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.permission.PermissionHelper;

import app.sync.MapTileDownloader;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import ui.feedback.FeedbackFactory;

public abstract class AbstractMapFragment extends BaseMapFragment implements MapEventListener, GoogleMap.OnInfoWindowClickListener {

    /**
     * Child container that holds the plugin's map fragment; setContainerVisibility shows or hides
     * it and tolerates null before onViewCreated.
     */
    protected View customMapContainer;
    protected MapRegionProvider mapRegionStore;
    protected final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Venue serial to centre on at the next applyCameraPosition; -1 means none, and it is reset to
     * -1 once used.
     */
    protected long pendingRegionId = -1L;
    /**
     * Blank overlay added for ocean maps in showRegionMap; clearRegionState cancels it and drops
     * the reference.
     */
    protected Cancellable regionLayer = null;
    /**
     * File overlay added when a region's description arrives; clearRegionState cancels it.
     */
    protected Cancellable labelLayer = null;
    /**
     * Key of the region now shown; clearRegionState sets it to null, updateDescription uses it to
     * drop late results, and clampZoom applies stored per-region limits only while it is set.
     */
    protected String currentRegionKey = null;

    /**
     * Holds either location permission; a request goes out with code 5, which
     * onRequestPermissionsResult checks.
     */
    private final PermissionHelper locationPermissions = new PermissionHelper("android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION");
    private TouchImageView staticMapImage;
    private View placeholderView;
    private BottomBarView bottomBar;
    private LocationClient locationClient;
    private Fragment customMapFragment;
    private MapProvider mapType;
    /**
     * Set only when attachCustomMap commits a plugin fragment; kept across recreation through the
     * instance state and cleared by a refresh intent.
     */
    private boolean customMapAttached;

    private void addPinAtCenter() {
        final LatLng center;
        // A config flag chooses the event's location over the point the camera is looking at.
        if (AppConfig.isShareMyPinUseEventLocation()) {
            center = LocationUtil.getLatLng();
        } else {
            center = this.map.getCameraPosition().target;
        }

        FeedbackFactory.fromView(this.bottomBar).setTextResource(StringIds.pinAddedMessage).show();

        // The first marker resource is the pin icon, and null (the default marker) when there are
        // none.
        final String[] sortedKeys = PinDialogs.getMarkerResources(this.requireContext());
        final String iconResource = sortedKeys.length > 0 ? sortedKeys[0] : null;

        // Selected, so the new pin's info window opens and the camera moves onto it.
        addPin(center, getString(StringIds.pinDefaultLabel), iconResource, true);
    }

    private void moveToLocation(final Location location) {
        final LatLng center;
        // Any non-null fix moves the camera there at zoom 16; a null fix only shows the connection
        // message.
        if (location != null) {
            center = new LatLng(location.getLatitude(), location.getLongitude());
            this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 16.0f));
            return;
        }
        final String msg = AccessibilityStrings.locationUnavailableCheckConnection();
        FeedbackFactory.fromView(this.bottomBar).setText(msg).show();
    }

    private String formatLabel(final String label) {
        if (AppConfig.isMapBottomBarForceUppercase()) {
            // Locale.US keeps the uppercasing the same on every device locale, for example for the
            // letter i under a Turkish locale.
            return label.toUpperCase(Locale.US);
        } else {
            return label;
        }
    }

    /**
     * Forgets the saved camera of one region, so applyCameraPosition falls back to the region row;
     * the min/max zoom and database-version keys stay.
     */
    private void clearSavedCameraPosition(final long currentMapRegionSerial) {
        final KeyValueStore store = PreferenceStore.getDefault();
        store.remove2("PREF_SAVED_ZOOM_LEVEL" + currentMapRegionSerial);
        store.remove2("PREF_SAVED_LAT" + currentMapRegionSerial);
        store.remove2("PREF_SAVED_LON" + currentMapRegionSerial);
        store.remove2("PREF_SAVE_POS_IS_DEFAULT" + currentMapRegionSerial);
    }

    @Override
    protected void setupView(final Bundle bundle) {
        // User pins need a map to hold their markers, so they are loaded only once it exists.
        if (this.map != null) {
            this.loadUserPins();
        }
        this.restoreCustomMap();
    }

    /** Shows the attached custom map of the region in place of the Google map, with its title. */
    protected void showCustomMapRegion(final MapRegion mapRegion) {
        this.hideImagePlaceholders();
        this.setContainerVisibility(View.VISIBLE);
        this.switchToCustomMap();
        this.showRegionInfo(mapRegion);
    }

    /** Hooks of the concrete map screens: the shown region's title, loading the current region, its serial. */
    protected void showRegionInfo(final MapRegion mapRegion) {
    }

    protected void loadCurrentRegion() {
    }

    /** The map is set up (again): the screen loads its current region onto it. */
    @Override
    protected void onMapSetup() {
        this.loadCurrentRegion();
    }

    protected long getRegionSerial() {
        return app.content.MapRegion.getCurrentMapRegionSerial();
    }

    /** The venue markers on the map: the next cursor's (a changed venue filter's) replace them. */
    private final List<Marker> venueMarkers = new ArrayList<>();

    /** A marker for each venue of the cursor (first column: the venue serial) that has a position. */
    protected void processCursor(final Cursor cursor) {
        if (cursor == null || this.map == null) {
            return;
        }
        // The previous markers are removed first, so each new cursor replaces them instead of
        // adding duplicates.
        for (final Marker venueMarker : this.venueMarkers) {
            venueMarker.remove();
        }
        this.venueMarkers.clear();
        // Rewinds to before the first row, so a cursor that was already read is walked again from
        // its start.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            final Venue venue = new Venue(cursor.getLong(0));
            final Double latitude = venue.getLatitude();
            final Double longitude = venue.getLongitude();
            // Venues without both coordinates get no marker.
            if (latitude != null && longitude != null) {
                final Marker marker = this.map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(venue.name())
                        .snippet(PinDialogs.buildMarkerKey(MapMarkerData.MarkerType.VENUE, venue.getSerial(), "")));
                if (marker != null) {
                    this.venueMarkers.add(marker);
                }
                // The venue requested through applyCameraPosition opens its info window once;
                // resetting the id keeps later cursors from reopening it.
                if (marker != null && venue.getSerial() == this.pendingMarkerId) {
                    marker.showInfoWindow();
                    this.pendingMarkerId = -1L;
                }
            }
        }
    }

    private void switchToCustomMap() {
        // Posts the drawer state, records the custom map as the provider, then shows the plugin
        // container and hides the bottom bar and static image through setFilterVisible(true).
        this.postFilterDrawerState(false);
        this.mapType = MapProvider.CustomMap;
        this.setFilterVisible(true);
    }

    @SuppressLint({"MissingPermission"})
    private void findMyLocation() {
        // With either permission, the my-location layer is turned on except on ocean maps, and the
        // fix is passed to moveToLocation. Otherwise the permission request resumes in
        // onRequestPermissionsResult.
        if (this.locationPermissions.hasAnyGranted()) {
            final boolean currentOceanMap = app.content.MapRegion.isCurrentOceanMap();
            this.map.setMyLocationEnabled(!currentOceanMap);
            // Kept in disposables so onDestroy cancels a location request that is still running.
            this.disposables.add(this.locationClient.requestLocation(this.getActivity(), this.getResources().getString(StringIds.locationRationale)).subscribe(this::moveToLocation, AbstractMapFragment::logLocationError));
        }
        else {
            this.locationPermissions.requestWithMessageRes(StringIds.locationRationale, this, 5);
        }
    }

    private void hideImagePlaceholders() {
        final View placeholderView = this.placeholderView;
        if (placeholderView != null) {
            placeholderView.setVisibility(View.GONE);
        }
        final TouchImageView staticMapImage = this.staticMapImage;
        if (staticMapImage != null) {
            staticMapImage.setVisibility(View.GONE);
        }
    }

    private void loadUserPins() {
        final UserLocationStore userLocationStore = new UserLocationStore();
        userLocationStore.openDatabase((Context)this.getActivity());
        final Cursor queryUserLocations = userLocationStore.queryUserLocations();
        // Columns of each row: 0 pin id, 1 title, 2 latitude, 3 longitude, 4 icon resource name.
        if (queryUserLocations.getCount() > 0) {
            queryUserLocations.moveToFirst();
            do {
                final String title = queryUserLocations.getString(1);
                final String icon = queryUserLocations.getString(4);
                final double latitude = queryUserLocations.getDouble(2);
                final double longitude = queryUserLocations.getDouble(3);
                final long pinId = queryUserLocations.getLong(0);
                final LatLng pinPosition = new LatLng(latitude, longitude);
                // The marker key carries type, id and icon name in the snippet, so
                // onInfoWindowClick can later find the stored pin.
                final String buildMarkerKey = PinDialogs.buildMarkerKey(MapMarkerData.MarkerType.USER_PIN, pinId, icon);
                final MarkerOptions position = new MarkerOptions().position(pinPosition);
                final MarkerOptions markerOptions = position.title(title).snippet(buildMarkerKey).draggable(true);
                // An empty icon name keeps the default marker; otherwise it is looked up as a
                // drawable resource name.
                if (!TextUtils.isEmpty((CharSequence)icon)) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(ResourceUtils.getResourceId("drawable", icon)));
                }
                this.map.addMarker(markerOptions);
            } while (queryUserLocations.moveToNext());
        }
        // The cursor and database are closed before a shared pin is added, since addPin writes a
        // new pin of its own.
        queryUserLocations.close();
        userLocationStore.closeDatabase();
        if (this.getArguments() != null && this.getArguments().containsKey("launchParams")) {
            this.showSharedPin(this.getArguments().getString("launchParams"));
            // The argument is removed once used, so a later setup does not add and save the same
            // shared pin again.
            this.getArguments().remove("launchParams");
        }
    }

    /**
     * The error is not read: a null region takes the Google map path, as does a region no plugin
     * accepts or a custom map that is already attached.
     */
    private void handleRegionResult(final MapRegion mapRegion, final Throwable error) throws Exception {
        if (!this.customMapAttached && mapRegion != null && this.attachCustomMap(mapRegion)) {
            app.content.MapRegion.setCurrentMapRegionSerial(mapRegion.getSerial());
            this.showCustomMapRegion(mapRegion);
            return;
        }
        this.showGoogleMap();
    }

    private void updateDescription(final String regionKey, final String overlayPath) {
        // A description that arrives after another region was shown, or after clearRegionState, is
        // dropped.
        if (regionKey.equals(this.currentRegionKey)) {
            this.labelLayer = MapOverlaysUtils.createFileOverlay(this.map, overlayPath);
            this.placeholderView.setContentDescription((CharSequence)regionKey);
        }
    }

    private void handleRefreshIntent(final Intent intent) {
        // Only the refresh action is handled; it returns the screen to the Google map before any
        // region change.
        if (intent.getAction().equals("com.selbero.azimov.fragments.MapExtended_F.REFRESH_DATA_INTENT")) {
            this.setFilterVisible(false);
            this.customMapAttached = false;
            this.postFilterDrawerState(true);
            this.mapType = MapProvider.GoogleMap;
            if (intent.hasExtra("EXTRA_MAP_REGION_SERIAL")) {
                final long currentMapRegionSerial = app.content.MapRegion.getCurrentMapRegionSerial();
                final long longExtra = intent.getLongExtra("EXTRA_MAP_REGION_SERIAL", 0L);
                // Refreshing the current region forgets its saved camera, so the region's own
                // start position applies. Moving from region 3 to region 7 saves the camera under
                // the keys ending in 3, marked as not default, then makes 7 current.
                if (currentMapRegionSerial == longExtra) {
                    this.clearSavedCameraPosition(currentMapRegionSerial);
                }
                else {
                    final CameraPosition position = this.map.getCameraPosition();
                    final float zoom = position.zoom;
                    PreferenceStore.getDefault().putFloat("PREF_SAVED_ZOOM_LEVEL" + currentMapRegionSerial, zoom);
                    PreferenceStore.getDefault().putDouble("PREF_SAVED_LAT" + currentMapRegionSerial, position.target.latitude);
                    PreferenceStore.getDefault().putDouble("PREF_SAVED_LON" + currentMapRegionSerial, position.target.longitude);
                    PreferenceStore.getDefault().putBoolean("PREF_SAVE_POS_IS_DEFAULT" + currentMapRegionSerial, false);
                    app.content.MapRegion.setCurrentMapRegionSerial(longExtra);
                }
            }
            // The camera is applied after the serial changes, so it uses the new region's keys.
            this.refreshMap();
            this.refreshOptionsMenu();
        }
    }

    private void showGoogleMap() {
        this.setFilterVisible(false);
        // An existing provider is kept; only an unset one becomes the Google map.
        if (this.mapType == null) {
            this.mapType = MapProvider.GoogleMap;
        }
    }

    private void loadImageMap(final String imagePath) {
        final View placeholderView = this.placeholderView;
        if (placeholderView != null) {
            placeholderView.setVisibility(View.GONE);
        }
        // The image stays hidden until the load delivers it, and onLoadCleared hides it again.
        this.staticMapImage.setVisibility(View.GONE);
        // Loading through the application context keeps the request independent of this fragment's
        // lifecycle.
        Glide.with(Controller.getAppContext()).load(imagePath).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(final Drawable imageDrawable, final Transition<? super Drawable> transition) {
                AbstractMapFragment.this.staticMapImage.setVisibility(View.VISIBLE);
                AbstractMapFragment.this.staticMapImage.setImageDrawable(imageDrawable);
                AbstractMapFragment.this.staticMapImage.setContentDescription((CharSequence)imagePath);
            }

            @Override
            public void onLoadCleared(final Drawable drawable) {
                AbstractMapFragment.this.staticMapImage.setVisibility(View.GONE);
            }
        });
    }

    private void showRegionMap(final String regionKey, final boolean oceanMap) {
        final TouchImageView staticMapImage = this.staticMapImage;
        if (staticMapImage != null) {
            staticMapImage.setVisibility(View.GONE);
        }
        final View placeholderView = this.placeholderView;
        if (placeholderView != null) {
            // The placeholder stays visible until updateDescription sets its description for the
            // region.
            placeholderView.setVisibility(View.VISIBLE);
        }
        if (oceanMap) {
            this.regionLayer = MapOverlaysUtils.createBlankOverlay(this.map);
        }
        // Tiles are requested unless the region is both packaged and its overlays are being
        // copied; the callback goes to onRegionResolved.
        if (!app.content.MapRegion.isMapRegionPackaged((Context)this.getActivity(), regionKey) || !app.content.MapRegion.isOverlaysCopying()) {
            MapTileDownloader.requestDownload(this.getActivity(), regionKey, (resolvedOceanMap, description, deepMap) -> this.onRegionResolved(regionKey, resolvedOceanMap, description, deepMap));
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go on to the plugin fragment in the custom map container.
        final Fragment fragmentById = this.getChildFragmentManager().findFragmentById(ResourceIds2.customMapContainer);
        if (fragmentById != null) {
            fragmentById.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void addPin(final LatLng latLng, final String title, final String iconResource, final boolean select) {
        // The pin is saved first because the stored id goes into the marker key.
        final long pinId = MapPinUtils.savePin((Context)this.getActivity(), title, latLng, iconResource);
        final MarkerOptions pinOptions = PinDialogs.createPinOptions((Context)this.getActivity(), latLng, iconResource, title, pinId);
        final Marker marker = this.map.addMarker(pinOptions);
        // Selecting opens the info window and moves the camera to the pin without changing the
        // zoom.
        if (select) {
            marker.showInfoWindow();
            this.map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // After recreation, the attached flag and the plugin fragment, found by the tag that
        // attachCustomMap gives it, are restored.
        if (bundle != null) {
            this.customMapAttached = bundle.getBoolean("custom_map_attached");
            this.customMapFragment = this.getChildFragmentManager().findFragmentByTag("tag_custom_map");
        }
        this.mapRegionStore = ProductCore.getInstance().getModule(MapComponent.class).getMapStore();
        this.setHasOptionsMenu(true);
        this.locationClient = new LocationClient(this.requireContext());
    }

    /**
     * Applies the camera first, then reloads the region through onMapSetup and updates the options
     * menu.
     */
    public void refreshMap() {
        this.applyCameraPosition();
        this.onMapSetup();
        this.refreshOptionsMenu();
    }

    public void showSharedPin(final String launchParams) {
        // Expected form is latitude_longitude_label. The limit of 3 keeps underscores inside the
        // label, so "52.1_4.3_My%20Tent" gives 52.1, 4.3 and "My Tent"; fewer than three parts add
        // nothing.
        final String[] split = launchParams.split("_", 3);
        if (split.length == 3) {
            try {
                final LatLng latLng = new LatLng(Double.parseDouble(split[0]), Double.parseDouble(split[1]));
                final String defaultIcon = null;
                String decoded = null;
                try {
                    // The label is URL-decoded with the platform's default charset.
                    decoded = URLDecoder.decode(split[2], Charset.defaultCharset().displayName());
                }
                catch (UnsupportedEncodingException ex) {
                    // the default label is used instead
                }
                final String title = decoded == null ? this.getString(StringIds.sharedPinDefaultLabel) : decoded;
                final String[] markerResources = PinDialogs.getMarkerResources(this.requireContext());
                // The shared pin is saved like any other pin but is not selected, so the camera
                // does not move.
                this.addPin(latLng, title, markerResources.length > 0 ? markerResources[0] : defaultIcon, false);
            }
            catch (ClassCastException | NumberFormatException ex) {
                Logger.logInfo("MapExtended_F", "displaySharedPin", ex);
            }
        }
    }

    protected void setupBottomBar() {
        if (this.map == null) {
            return;
        }
        // Without a map or a bottom bar in the view, no actions are built.
        this.bottomBar = BottomBarFinder.findBottomBar(this.getView(), ResourceIds2.mapBottomBar);
        if (this.bottomBar == null) {
            return;
        }
        // Old tabs are removed, so rebuilding after a filter update does not duplicate them.
        this.bottomBar.removeAllTabs();
        this.bottomBar.applyTheme();

        final boolean currentOceanMap = app.content.MapRegion.isCurrentOceanMap();

        // The centre button appears on non-ocean maps when its flag is set, and on ocean maps only
        // when the ocean flag forces it.
        if ((AppConfig.isMapCenterLocation() && !currentOceanMap) || (currentOceanMap && AppConfig.isMapForceOceanMapShowCentreButton())) {
            final String formatLabel = this.formatLabel(this.getString(StringIds.centerMapLabel));
            new ActionDialog.Builder(formatLabel, null).setOnClick(this::applyCameraPosition).attachTo(this.bottomBar).setTag("center_map_tag").show();
        }
        // Find-me and pin sharing are never offered on ocean maps.
        if (AppConfig.isFindMyLocation() && !currentOceanMap) {
            final String formatLabel2 = this.formatLabel(this.getString(StringIds.findMeLabel));
            new ActionDialog.Builder(formatLabel2, null).setOnClick(() -> this.findMyLocation()).attachTo(this.bottomBar).setTag("find_me_tag").show();
        }
        if (AppConfig.isShareMyPin() && !currentOceanMap) {
            final String formatLabel3 = this.formatLabel(this.getString(StringIds.shareLocationLabel));
            new ActionDialog.Builder(formatLabel3, null).setOnClick(() -> this.addPinAtCenter()).attachTo(this.bottomBar).show();
        }
        if (VenueFilterFragment.shouldShowFavorites(this.getContext()) && !AppConfig.isMapHidePinFilter()) {
            final String formatLabel4 = this.formatLabel(this.getString(StringIds.venueFilterLabel));
            new ActionDialog.Builder(formatLabel4, null).setOnClick(() -> toggleFilterDrawer()).attachTo(this.bottomBar).show();
        }
        this.bottomBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels all open region and location subscriptions.
        this.disposables.dispose();
    }

    @Override
    public void onDestroyView() {
        // The plugin fragment reference does not outlive the view.
        this.customMapFragment = null;
        super.onDestroyView();
    }

    protected String getLaunchRegion() {
        // Null when no map region exists.
        if (app.content.MapRegion.getMapRegionCount() > 0) {
            return app.content.MapRegion.getCurrentMapRegionName();
        }
        return null;
    }

    public boolean isCustomMapAvailable() {
        // no plugin is consulted; custom maps are always reported as unavailable
        for (final MapPlugin plugin : ProductCore.getInstance().getModule(MapComponent.class).getPluginProvider().getPlugins()) {
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Broadcasts sent while paused are not received.
        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(this.refreshReceiver);
    }

    protected void showMapHelpDialog() {
        new CursorDialogFragment().show(this.requireActivity().getSupportFragmentManager(), "dialog");
    }

    @Override
    @SuppressLint({"MissingPermission"})
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 5, the one findMyLocation uses, is handled, and only while a map exists.
        if (requestCode == 5 && this.map != null) {
            if (this.locationPermissions.allGranted(grantResults)) {
                final boolean currentOceanMap = app.content.MapRegion.isCurrentOceanMap();
                this.map.setMyLocationEnabled(!currentOceanMap);
                this.disposables.add(this.locationClient.requestLocation(this.getActivity(), this.getResources().getString(StringIds.locationRationale)).subscribe(this::moveToLocation, AbstractMapFragment::logLocationError2));
            }
            else {
                // Denied permissions are reported to the user instead of requesting a location.
                this.locationPermissions.showDeniedResults(grantResults, this.getActivity());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(this.refreshReceiver, new IntentFilter("com.selbero.azimov.fragments.MapExtended_F.REFRESH_DATA_INTENT"));
    }

    protected void showRegion(final String regionKey, final boolean oceanMap) {
        if (this.map != null) {
            if (oceanMap) {
                // Map type 0 shows no base tiles and is used for ocean maps; type 1 is the normal
                // map.
                this.map.setMapType(0);
            }
            else {
                this.map.setMapType(1);
            }
        }
        if (AppUtils.isNotEmpty(regionKey)) {
            // Runs before the key is set, because clearRegionState nulls currentRegionKey.
            this.clearRegionState();
            this.currentRegionKey = regionKey;
            // A key that is an image path is shown as a static image; any other key is shown as a
            // region with overlays.
            if (MapPinUtils.isImagePath(regionKey)) {
                this.loadImageMap(regionKey);
            }
            else {
                this.showRegionMap(regionKey, oceanMap);
            }
        }
        else {
            // An empty key shows the placeholder with the unavailable message and clears any
            // region layers.
            final View placeholderView = this.placeholderView;
            if (placeholderView != null) {
                placeholderView.setVisibility(View.VISIBLE);
                this.placeholderView.setContentDescription((CharSequence)this.getString(StringIds.regionUnavailableMessage));
            }
            this.clearRegionState();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        // Read back in onCreate after recreation.
        bundle.putBoolean("custom_map_attached", this.customMapAttached);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void clampZoom(final CameraPosition cameraPosition) {
        if (this.isCustomMapAvailable() && this.customMapAttached) {
            return;
        }
        if (this.currentRegionKey != null) {
            final float zoom = cameraPosition.zoom;
            // Limits written by applyCameraPosition for the event; without them the map's own
            // limits apply.
            final float minZoom = PreferenceStore.getDefault().getFloat("PREF_SAVED_ZOOM_MIN" + this.getEventId(), this.map.getMinZoomLevel());
            final float maxZoom = PreferenceStore.getDefault().getFloat("PREF_SAVED_ZOOM_MAX" + this.getEventId(), this.map.getMaxZoomLevel());
            // With limits 12 and 18, zoom 10 re-runs applyCameraPosition, zoom 19 is pulled back
            // to 18 at the same target, and zoom 15 is set again unchanged.
            if (zoom < minZoom) {
                this.applyCameraPosition();
            }
            else if (zoom > maxZoom && minZoom <= maxZoom) {
                this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraPosition.target, maxZoom));
            }
            else {
                this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraPosition.target, zoom));
            }
        }
        else {
            super.clampZoom(cameraPosition);
        }
    }

    protected void showRegionById(final String regionKey, final long regionSerial) {
        // The serial decides whether the region is shown as an ocean map.
        this.showRegion(regionKey, app.content.MapRegion.isOceanMap(regionSerial));
    }

    protected void clearRegionState() {
        if (this.labelLayer != null) {
            this.labelLayer.cancel();
        }
        this.currentRegionKey = null;
        if (this.regionLayer != null) {
            this.regionLayer.cancel();
        }
        this.regionLayer = null;
        // requireView throws when the fragment has no view, so this must run while the view
        // exists.
        final View viewById = this.requireView().findViewById(ResourceIds2.staticMapImage);
        if (viewById != null) {
            viewById.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onVenueFilterUpdated(final ReservedStub reservedStub) {
        // A filter change reloads the region and rebuilds the bottom bar.
        this.onMapSetup();
        this.setupBottomBar();
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The views are looked up before the region subscription, whose result handling uses them.
        this.staticMapImage = (TouchImageView) view.findViewById(ResourceIds2.staticMapImage);
        this.placeholderView = view.findViewById(ResourceIds2.mapPlaceholder);
        this.customMapContainer = view.findViewById(ResourceIds2.customMapContainer);
        // On failure the subscriber receives a null region and falls back to the Google map.
        this.disposables.add(this.mapRegionStore.getMapRegion(app.content.MapRegion.getCurrentMapRegionSerial()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((mapRegion, error) -> this.handleRegionResult(mapRegion, error)));
    }

    protected void applyCameraPosition() {
        if (this.map == null) {
            return;
        }
        // Starts from the default zoom and the map's own zoom limits; the region row and saved
        // keys may replace each.
        float zoom = this.getDefaultZoom();
        float minZoom = this.map.getMinZoomLevel();
        float maxZoom = this.map.getMaxZoomLevel();
        final long eventId = this.getEventId();
        final Cursor cursor = app.content.MapRegion.getMapRegionCursor(eventId);
        Double latitude = null;
        Double longitude;
        if (cursor != null) {
            // An empty cursor and a null cursor both leave longitude null, so the default position
            // applies.
            if (cursor.moveToFirst()) {
                if (this.isCustomMapAvailable() && this.customMapAttached) {
                    this.switchToCustomMap();
                }
                // a default position stored by an older database version is discarded
                if (PreferenceStore.getDefault().getBoolean("PREF_SAVE_POS_IS_DEFAULT" + eventId, false)
                        && PreferenceStore.getDefault().getInt("PREF_SAVED_POS_DB_VERSION" + eventId, -1) != ModelDatabase.getDatabaseVersion()) {
                    this.clearSavedCameraPosition(eventId);
                }
                // A saved position is used only when zoom, latitude and longitude are all present.
                if (PreferenceStore.getDefault().contains("PREF_SAVED_ZOOM_LEVEL" + eventId) && PreferenceStore.getDefault().contains("PREF_SAVED_LAT" + eventId)
                        && PreferenceStore.getDefault().contains("PREF_SAVED_LON" + eventId)) {
                    zoom = PreferenceStore.getDefault().getFloat("PREF_SAVED_ZOOM_LEVEL" + eventId, this.getDefaultZoom());
                    latitude = PreferenceStore.getDefault().getDouble("PREF_SAVED_LAT" + eventId, this.getDefaultLatitude());
                    longitude = PreferenceStore.getDefault().getDouble("PREF_SAVED_LON" + eventId, this.getDefaultLongitude());
                    // a position that is not the region default is used only once
                    if (!PreferenceStore.getDefault().getBoolean("PREF_SAVE_POS_IS_DEFAULT" + eventId, false)) {
                        this.clearSavedCameraPosition(eventId);
                    }
                }
                else {
                    // Without a saved position, the region row's zoom plus the configured offset
                    // is used. It is stored as the default along with the database version checked
                    // above.
                    final ClassNameList columns = app.content.MapRegion.MAP_REGION_COLUMNS;
                    zoom = cursor.getFloat(columns.indexOfName("map_region.zoom_level")) + AppConfig.getMapZoomOffset();
                    latitude = cursor.getDouble(columns.indexOfName("map_region.gps_lat"));
                    longitude = cursor.getDouble(columns.indexOfName("map_region.gps_long"));
                    PreferenceStore.getDefault().putFloat("PREF_SAVED_ZOOM_LEVEL" + eventId, zoom);
                    PreferenceStore.getDefault().putDouble("PREF_SAVED_LAT" + eventId, latitude);
                    PreferenceStore.getDefault().putDouble("PREF_SAVED_LON" + eventId, longitude);
                    PreferenceStore.getDefault().putBoolean("PREF_SAVE_POS_IS_DEFAULT" + eventId, true);
                    PreferenceStore.getDefault().putInt("PREF_SAVED_POS_DB_VERSION" + eventId, ModelDatabase.getDatabaseVersion());
                }
                // An empty or unparsable minimum keeps the map's minimum; a value gets the
                // configured offset added. The result is stored for clampZoom.
                final String minZoomValue = cursor.getString(app.content.MapRegion.MAP_REGION_COLUMNS.indexOfName("map_region.min_zoom"));
                if (!TextUtils.isEmpty(minZoomValue)) {
                    try {
                        final float parsedMinZoom = Float.parseFloat(minZoomValue);
                        minZoom = AppConfig.getMapZoomMinOffset() + parsedMinZoom;
                    }
                    catch (NumberFormatException ex) {
                        // the map's own minimum zoom is kept
                    }
                }
                PreferenceStore.getDefault().putFloat("PREF_SAVED_ZOOM_MIN" + eventId, minZoom);
                final String maxZoomValue = cursor.getString(app.content.MapRegion.MAP_REGION_COLUMNS.indexOfName("map_region.max_zoom"));
                if (!TextUtils.isEmpty(maxZoomValue)) {
                    try {
                        final float parsedMaxZoom = Float.parseFloat(maxZoomValue);
                        maxZoom = AppConfig.getMapZoomMaxOffset() + parsedMaxZoom;
                    }
                    catch (NumberFormatException ex) {
                        // the map's own maximum zoom is kept
                    }
                }
                PreferenceStore.getDefault().putFloat("PREF_SAVED_ZOOM_MAX" + eventId, maxZoom);
            }
            else {
                longitude = null;
            }
            cursor.close();
        }
        else {
            longitude = null;
        }
        // A pending venue overrides the position: its maximum zoom, capped by maxZoom, or maxZoom
        // alone. It becomes the pending marker whose info window processCursor opens.
        final long venueId = this.pendingRegionId;
        if (venueId != -1L) {
            final Venue venue = new Venue(venueId);
            final Float venueMaxZoom = venue.getMaxZoom();
            zoom = venueMaxZoom != null ? Math.min(maxZoom, venueMaxZoom.floatValue()) : maxZoom;
            latitude = venue.getLatitude();
            longitude = venue.getLongitude();
            this.setPendingMarker(this.pendingRegionId);
            this.pendingRegionId = -1L;
        }
        // A missing coordinate falls back to both default coordinates.
        if (latitude == null || longitude == null) {
            latitude = this.getDefaultLatitude();
            longitude = this.getDefaultLongitude();
        }
        // keep the zoom between the minimum and maximum levels
        if (!(zoom < minZoom)) {
            minZoom = zoom;
        }
        if (!(minZoom > maxZoom)) {
            maxZoom = minZoom;
        }
        // Only the target of this position is used for the move.
        final CameraPosition cameraPosition = new CameraPosition(new LatLng(latitude, longitude), maxZoom, 0.0f, 0.0f);
        this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraPosition.target, maxZoom));
    }

    /**
     * The user pin is rewritten under a new id with the marker's current title and position. The
     * marker's key is updated to the new id.
     */
    @Override
    public void onInfoWindowClick(final Marker mapMarker) {
        final MapMarkerData parseMarkerKey = PinDialogs.parseMarkerKey(mapMarker);
        // Only user pins are rewritten; venue markers are left as they are.
        if (parseMarkerKey.type == MapMarkerData.MarkerType.USER_PIN) {
            final long id = parseMarkerKey.id;
            MapPinUtils.deletePin((Context)this.getActivity(), id);
            final long newId = MapPinUtils.savePin((Context)this.getActivity(), mapMarker.getTitle(), mapMarker.getPosition(), parseMarkerKey.name);
            // The snippet now holds the new id, so a later click deletes the row that was just
            // saved.
            mapMarker.setSnippet(PinDialogs.buildMarkerKey(MapMarkerData.MarkerType.USER_PIN, newId, parseMarkerKey.name));
        }
    }

    protected void restoreCustomMap() {
        final Nav navigation = this.getNavigation();
        // Switches to the custom map only when navigation asks to start a search.
        if (navigation != null && navigation.isStartSearch()) {
            this.switchToCustomMap();
        }
    }

    public void setFilterVisible(final boolean visible) {
        // Without a view nothing is changed.
        if (this.getView() == null) {
            return;
        }
        // True shows the plugin container and hides the bottom bar and static image; false hides
        // the container and shows the bar.
        if (visible) {
            final TouchImageView staticMapImage = this.staticMapImage;
            if (staticMapImage != null) {
                staticMapImage.setVisibility(View.GONE);
            }
            this.setContainerVisibility(View.VISIBLE);
            this.setBottomBarVisible(false);
        }
        else {
            this.setContainerVisibility(View.GONE);
            this.setBottomBarVisible(true);
        }
    }

    @Override
    protected void setupMap() {
        super.setupMap();
        // The built-in my-location button is off when the app's own find-me action is configured,
        // so only one of the two is shown.
        this.map.getUiSettings().setMyLocationButtonEnabled(!AppConfig.isFindMyLocation());
        this.map.setOnInfoWindowClickListener(this);
    }

    private void setBottomBarVisible(final boolean visible) {
        int visibility;
        if (visible) {
            visibility = View.VISIBLE;
        }
        else {
            visibility = View.GONE;
        }
        if (this.bottomBar != null) {
            this.bottomBar.setVisibility(visibility);
        }
    }

    private void setContainerVisibility(final int visibility) {
        if (this.customMapContainer != null) {
            this.customMapContainer.setVisibility(visibility);
        }
    }

    private void postFilterDrawerState(final boolean drawerEnabled) {
        // Asks the drawer to close, passing the inverse of drawerEnabled, with the same gravity
        // value as toggleFilterDrawer.
        EventBus.post(new DrawerRequest(8388613, DrawerRequest.Action.close, !drawerEnabled));
    }

    private static void toggleFilterDrawer() {
        EventBus.post(new DrawerRequest(8388613, DrawerRequest.Action.toggle));
    }

    private static void logLocationError(final Throwable error) throws Exception {
        // Location errors are only logged; the user sees no message.
        Logger.info("MapExtended_F", error.toString());
    }

    private static void logLocationError2(final Throwable error) throws Exception {
        Logger.info("MapExtended_F", error.toString());
    }

    private void onRegionResolved(final String regionKey, final boolean oceanMap, final String typeDescription, final boolean deepMap) {
        // The tile callback may run off the main thread, so the description is applied on it; a
        // null description changes nothing.
        if (typeDescription != null) {
            AppUtils.runOnMainThread(() -> this.updateDescription(regionKey, typeDescription));
        }
    }

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A missing serial is requested as -1.
            final long longExtra = intent.getLongExtra("EXTRA_MAP_REGION_SERIAL", -1L);
            AbstractMapFragment.this.disposables.add(AbstractMapFragment.this.mapRegionStore.getMapRegion(longExtra).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((mapRegion, error) -> this.handleRegion(intent, mapRegion, error)));
        }

        private void handleRegion(final Intent intent, final MapRegion mapRegion, final Throwable error) throws Exception {
            // Deep maps hide the placeholder and static image before the plugin choice.
            if (mapRegion != null && mapRegion.isDeepMap()) {
                AbstractMapFragment.this.hideImagePlaceholders();
            }
            // No region, or no plugin that accepts it, leads to the Google map refresh path, which
            // acts only on the refresh action.
            if (mapRegion == null || !AbstractMapFragment.this.attachCustomMap(mapRegion)) {
                AbstractMapFragment.this.handleRefreshIntent(intent);
                return;
            }
            app.content.MapRegion.setCurrentMapRegionSerial(mapRegion.getSerial());
            AbstractMapFragment.this.showCustomMapRegion(mapRegion);
        }
    };

    private boolean attachCustomMap(final MapRegion targetMapRegion) {
        // The first plugin that accepts the region wins; a false result means no plugin accepted
        // it.
        for (MapPlugin plugin : ProductCore.getInstance().getModule(MapComponent.class).getPluginProvider().getPlugins()) {
            if (plugin.isAvailable(targetMapRegion)) {
                this.customMapFragment = plugin.createFragment(targetMapRegion);
                final FragmentTransaction beginTransaction = this.getChildFragmentManager().beginTransaction();
                beginTransaction.replace(ResourceIds2.customMapContainer, this.customMapFragment, "tag_custom_map");
                // The result may arrive after the state was saved, so the commit allows state loss
                // instead of throwing.
                beginTransaction.commitAllowingStateLoss();
                this.switchToCustomMap();
                this.customMapAttached = true;
                return true;
            }
        }
        return false;
    }
}
