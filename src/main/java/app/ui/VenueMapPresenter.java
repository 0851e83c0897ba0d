/*
 * Supplies map data for a single venue. For a valid venue, loadData starts two loaders. One reads
 * the venue's map region to set the camera center and zoom. The other reads subvenues and then
 * adds a marker per venue, using a pin image downloaded from a URL or a bundled default pin.
 * addOverlays separately downloads map tiles for the venue and lays them over the map, and markers
 * and the location signal go out through MapPresenterCallback.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.adapter.MapPresenter;
import app.adapter.MapPresenterCallback;
import app.config2.AppConfig;
import app.content.MapMarkerData;
import app.content.MapRegion;
import app.content.ModelDatabase;
import app.content.Venue;
import app.content.VenueCategory;
import app.map.dialog.PinDialogs;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import app.resources.DrawableResources;
import app.sync.MapTileDownloader;
import app.util.AppUtils;
import app.util.ImageUtil;
import app.util.MapOverlaysUtils;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;

import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.Controller;

import java.util.ArrayList;
import java.util.List;

public class VenueMapPresenter implements MapPresenter, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * The main venue plus any subvenues loaded later; markers are made from this list.
     */
    private final List<Venue> venues = new ArrayList<>();
    private final Venue venue;
    private final MapPresenterCallback callback;
    /**
     * Center reported by getCenter; stays (0,0) until the region query finishes.
     */
    private LatLng location = new LatLng(0,0);
    /**
     * Stays -1 until the region query supplies a zoom.
     */
    private float zoom = -1f;

    private final Context context = Controller.getAppContext();

    public VenueMapPresenter(Venue venue, MapPresenterCallback callback) {
        // A null or invalid venue leaves venue null, which makes loadData and addOverlays do
        // nothing.
        if ( venue != null && venue.isValid() ) {
            this.venue = venue;
            venues.add(venue);
        } else {
            this.venue = null;
        }
        this.callback = callback;
    }

    private void showVenueMarker(Venue venue, Bitmap icon) {
        // The key built from the venue serial is stored as the marker snippet, so a marker can be
        // matched back to this venue.
        String markerKey = PinDialogs.buildMarkerKey(MapMarkerData.MarkerType.VENUE, venue.getSerial(), "");
        MarkerOptions marker = new MarkerOptions()
                .position(venue.getLatLng())
                .title(venue.name())
                .snippet(markerKey);
        // A null icon falls back to the map's default marker.
        if ( icon != null ) {
            marker.icon(BitmapDescriptorFactory.fromBitmap(icon));
        } else {
            marker.icon(BitmapDescriptorFactory.defaultMarker());
        }

        callback.addMarker(marker, venue.getSerial());
    }

    private void loadMarkers() {
        for ( final Venue venue : venues ) {
            // Skip venues without a name or a location.
            if ( TextUtils.isEmpty(venue.name()) ) {
                continue;
            }
            String address = venueAddress(venue);
            if ( venue.getLatLng() == null ) {
                continue;
            }

            // With a pin picture URL the marker waits for the download; otherwise it uses the
            // bundled default pin at once.
            if ( !TextUtils.isEmpty(address) ) {
                fetchMapBitmap(address, venue);
            } else {
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), DrawableResources.default_pin);
                showVenueMarker(venue, icon);
            }
        }
    }

    private void showVenueIcon(Venue venue, Bitmap mapBitmap) {
        showVenueMarker(venue, mapBitmap);
    }

    private void onMapBitmap(
            final Venue venue, final Bitmap mapBitmap
    ) {
        // A null download result adds no marker for that venue; a bitmap is posted to the main
        // thread before the marker is added.
        if ( mapBitmap != null ) {
            AppUtils.runOnMainThread(new Runnable() {
                public void run() {
                    showVenueIcon(venue, mapBitmap);
                }
            });
        }
    }

    private void fetchMapBitmap(
            String url, final Venue venue
    ) {
        ImageUtil.loadFromUrl(
                url, bitmap -> onMapBitmap(venue, bitmap)
        );
    }

    /**
     * Returns the venue's own pin picture URL, or its category's when the venue has none; the
     * result may still be empty.
     */
    private String venueAddress(Venue venue) {
        // venue specific pin picture
        String url = venue.getPinPictureUrl();
        // fall back to the category's pin picture
        if ( TextUtils.isEmpty(url) ) {
            VenueCategory venueCategory = new VenueCategory(
                    venue.getVenueCategoryRef()
            );
            url = venueCategory.getPinPictureUrl();
        }
        return url;
    }

    private String venueCategory() {
        // Requires venue to be non-null; addOverlays checks this before calling.
        return MapRegion.getTilesUrlForVenue(venue.getSerial());
    }

    private static void applyLocation(final GoogleMap mapView, final String location) {
        MapOverlaysUtils.createFileOverlay(mapView, location);
    }

    private static void lookupLocation(
            final GoogleMap mapView, boolean success, String overlayLocation, boolean fromCache
    ) {
        // A null overlay location means there is nothing to lay over; the success and fromCache
        // flags are not consulted.
        if ( overlayLocation != null ) {
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    applyLocation(mapView, overlayLocation);
                }
            });
        }
    }

    @Override
    public LatLng getCenter() {
        return location;
    }

    @Override
    public float getZoom() {
        return zoom;
    }

    @Override
    public void loadData(Activity activity) {
        if ( venue != null ) {
            if ( activity instanceof FragmentActivity ) {
                FragmentActivity fragActivity = (FragmentActivity) activity;
                // Ids 1235233 and 1235234 route results in onCreateLoader and onLoadFinished.
                // Activities that are not a FragmentActivity load nothing.
                LoaderManager.getInstance(fragActivity).initLoader( 1235233, null, this );
                LoaderManager.getInstance(fragActivity).initLoader( 1235234, null, this );
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch( id ) {
            case 1235234: {
                // Index 0 is the main venue added by the constructor.
                loader = venues.get(0).getSubvenuesLoader(Controller.getAppContext());
                break;
            }
            case 1235233: {
                SqlQuery query = new SqlQuery();
                // readLocation reads the result of this region query from columns 3, 4 and 5.
                query.appendSql(MapRegion.buildVenueMapRegionQuery(venue.getSerial()));
                loader = new SqlCursorLoader(Controller.getInstance(), query, ModelDatabase.getDatabaseWrapper().getDatabase());
                break;
            }
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch( loader.getId() ) {
            case 1235234: {
                onVenuesLoaded(data);
                break;
            }
            case 1235233: {
                // The callback runs after location and zoom are updated, so it can read getCenter
                // and getZoom.
                readLocation(data);
                callback.onLocationLoaded();
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void onVenuesLoaded(Cursor results) {
        while (results.moveToNext()) {
            // Column 0 is taken as each subvenue's id.
            Venue row = new Venue(results.getLong(0));
            venues.add(row);
        }
        if ( venues.isEmpty() ) {
            venues.add(venue);
        }
        loadMarkers();
    }

    private void readLocation(Cursor results) {
        // The venue's own coordinates win; the region's are used only when the venue has none and
        // a region row exists.
        location = venue.getLatLng();
        if ( results.moveToFirst() ) {
            if ( location == null ) {
                double latitude = results.getDouble(3);
                double longitude = results.getDouble(4);
                location = new LatLng(latitude, longitude);
            }
            // Region zoom plus the configured offset, e.g. 15 plus an offset of -1 gives 14;
            // without a region row zoom stays -1.
            zoom = results.getFloat(5) + AppConfig.getMapZoomOffset();
        }
    }

    @Override
    public void addOverlays(GoogleMap mapView) {
        if (venue == null) {
            return;
        }
        String categoryUrl = venueCategory();
        final GoogleMap finalMapView = mapView;
        // The tile download reports back through lookupLocation, which applies the overlay on the
        // main thread.
        MapTileDownloader.requestDownload(
                context, categoryUrl,
                (success, overlayLocation, fromCache) ->
                        lookupLocation(finalMapView, success, overlayLocation, fromCache)
        );
    }
}
