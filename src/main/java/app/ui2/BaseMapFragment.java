/*
 * Abstract base for map screens. On activity creation it reads a venue serial from the navigation
 * arguments, enables the compass and zoom controls, turns on the my-location layer when either
 * location permission is granted, and registers on the EventBus if usesEventBus returns true. All
 * map changes go through getMapAsync callbacks. Camera defaults such as zoom and centre come from
 * the mapDelegate that subclasses set with setMapDelegate, and fall back to zoom 15 and 0,0 when
 * it is missing. The navigation is parsed lazily from the "navigation" Uri argument and then
 * cached.
 */
package app.ui2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import app.adapter.BackHandler;
import app.adapter.MapPresenter;
import app.bus.EventBus;
import app.content.Venue;
import app.model.SyncMode;
import analytics.Nav;
import app.permission.PermissionHelper;
import app.ui.VenueMapPresenter;
import app.util.Logger;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import maps.MapHostFragment;

/**
 * Base class for map fragments, manages the map and camera position.
 */
public abstract class BaseMapFragment extends MapHostFragment implements BackHandler
{
    /**
     * Must be set through setMapDelegate before moveToVenue runs or getVenueLatLng is called,
     * because neither checks it for null.
     */
    protected MapPresenter mapDelegate;
    protected Venue venue;
    private final boolean showsMyLocation = true;
    private final boolean showsCompass = true;
    private final PermissionHelper locationPermissions =
            new PermissionHelper(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    private Nav navigation;

    /**
     * The camera stays where it is if the delegate has no centre.
     */
    private void moveCameraToVenue(@NonNull final GoogleMap map)
    {
        final LatLng latLng = getVenueLatLng();

        if (latLng != null)
        {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, mapDelegate.getZoom()));
        }
    }

    @Override
    public void onEvent(final SyncMode event)
    {
        // do nothing
    }

    @Override
    public boolean isBusy()
    {
        return false;
    }

    /**
     * The lint warning is suppressed because the my-location layer is enabled only after
     * hasAnyGranted confirms a location permission.
     */
    @SuppressLint("MissingPermission")
    protected void setupMap()
    {
        applyCompassSetting();
        applyZoomSetting();

        if (locationPermissions.hasAnyGranted())
        {
            getMapAsync(map -> enableMyLocation(map));
        }
    }

    /**
     * A numeric serial such as "42" creates Venue(42). A serial of zero or less leaves venue null,
     * and non-numeric text is logged and also leaves venue null.
     */
    private void loadVenueFromArgs()
    {
        try
        {
            final long serial = Long.parseLong(getNavigationArgs().getSerial());

            if (serial > 0)
            {
                this.venue = new Venue(serial);
            }
        }
        catch (final NumberFormatException e)
        {
            Logger.debug("BasicMapFragment", "getVenueFromArgs");
        }
    }

    /**
     * The venue is loaded before setupMap, and bus registration comes last.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        loadVenueFromArgs();
        setupMap();
        // Screens that receive bus events register with their view (VenueMapFragment unregisters in onDestroyView).
        if (usesEventBus()) {
            EventBus.register(this);
        }
    }

    @Override
    public Nav getNavigation()
    {
        return getNavigationArgs();
    }

    @Override
    public CharSequence getTitle()
    {
        return getNavigationArgs().getTitle();
    }

    public Context getAppContext()
    {
        return null;
    }

    /**
     * The Nav is cached after the first successful parse. While the arguments or the Uri are
     * missing, this returns null and tries again on the next call.
     */
    protected Nav getNavigationArgs()
    {
        if (navigation == null)
        {
            final Bundle args = getArguments();
            if (args != null)
            {
                final Uri url = args.getParcelable("navigation");
                if (url != null)
                {
                    navigation = new Nav(url);
                }
            }
        }
        return navigation;
    }

    private static void enableMyLocation(@NonNull final GoogleMap map)
    {
        map.setMyLocationEnabled(true);
    }

    private void enableCompass(@NonNull final GoogleMap map)
    {
        map.getUiSettings().setCompassEnabled(true);
    }

    private void enableZoomControls(@NonNull final GoogleMap map)
    {
        map.getUiSettings().setZoomControlsEnabled(true);
    }

    private void applyCompassSetting()
    {
        getMapAsync(map -> enableCompass(map));
    }

    private void applyZoomSetting()
    {
        getMapAsync(map -> enableZoomControls(map));
    }

    @Override
    public SyncMode getScope()
    {
        return SyncMode.SLAVE;
    }

    protected void setMapDelegate(@NonNull final VenueMapPresenter delegate)
    {
        this.mapDelegate = delegate;
    }

    public void moveToVenue()
    {
        getMapAsync(map -> moveCameraToVenue(map));
    }

    /** The marker whose info window opens once the markers are on the map; -1 for none. */
    protected long pendingMarkerId = -1L;

    /** Keeps the camera zoom within the shown map's bounds; a plain map has none. */
    public void clampZoom(final CameraPosition cameraPosition) {
    }

    /** The key of the shown map's saved camera (zoom limits, position): the current map region. */
    protected long getEventId() {
        return app.content.MapRegion.getCurrentMapRegionSerial();
    }

    /**
     * Without a delegate, the default zoom is 15.
     */
    protected float getDefaultZoom() {
        return mapDelegate != null ? mapDelegate.getZoom() : 15f;
    }

    /**
     * Without a delegate or a centre, latitude and longitude both default to 0.
     */
    protected double getDefaultLatitude() {
        final LatLng center = mapDelegate != null ? mapDelegate.getCenter() : null;
        return center != null ? center.latitude : 0d;
    }

    protected double getDefaultLongitude() {
        final LatLng center = mapDelegate != null ? mapDelegate.getCenter() : null;
        return center != null ? center.longitude : 0d;
    }

    /** Called when the map has been set up (again); screens add what they draw on it. */
    protected void onMapSetup() {
    }

    /**
     * getActivity is null while the fragment is detached, so the menu is invalidated only when a
     * host exists.
     */
    protected void refreshOptionsMenu() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    protected void setPendingMarker(final long markerId) {
        this.pendingMarkerId = markerId;
    }

    /** Screens that receive bus events (map refreshes, filters) say so. */
    public boolean usesEventBus() {
        return false;
    }

    protected LatLng getVenueLatLng()
    {
        return mapDelegate.getCenter();
    }
}
