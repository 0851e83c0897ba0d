/*
 * Map screen for the current map region. It shows the region title and tile download and install
 * progress in a subtitle, and loads the venues for the visible area. loadCurrentRegion sets the
 * subtitle and looks up the region on an io thread. If no region is found, or it is not a deep
 * map, it shows the local region by serial. It then restarts venue loader 1, whose cursor goes to
 * processCursor. progressListener is added to MapTileDownloader in onResume and removed in
 * onPause, and its callbacks post subtitle updates to the main thread. A MapRefreshEvent for the
 * current tiles url clears currentRegionKey and reloads the region.
 */
package app.ui2;

import com.squareup.otto.Subscribe;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import com.google.android.gms.maps.model.LatLngBounds;
import com.selbero.azimov.Controller;

import app.bus.EventBus;

import app.content.Theme;
import app.content.Venue;

import mapregion.MapRegion;

import app.resources.ResourceIds;
import app.resources.ResourceIdsOne;
import app.resources.ResourceIdsTwo;

import app.config2.AccessibilityStrings;
import app.config2.AppConfig;

import app.sync.MapTileDownloader;

import app.util.AppUtils;
import app.util.SqlCursorLoader;
import app.util.ViewGroupUtil;

/**
 * Map fragment showing the current region and its download and install progress
 */
public class VenueMapFragment extends AbstractMapFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * The subtitle view used to show loading state
     */
    private TextView subtitleView;

    /**
     * The progress listener
     */
    protected MapTileDownloader.DownloadListener progressListener =
            new MapTileDownloader.DownloadListener() {

                // Builds the subtitle as region, en dash, download text and percent, for example
                // "<region> – <download text> (40%)".
                private void showDownloadProgress(int percent) {
                    final String title = getLaunchRegion()
                            + " \u2013 "
                            + AccessibilityStrings.mapDownloadText() + " ("
                            + percent + "%)";
                    subtitleView.setText(title);
                }

                // Same format with the install text, but skipped when there is no launch region.
                private void showInstallProgress(int percent) {
                    String region = getLaunchRegion();
                    if (region != null) {
                        String title = region
                                + " \u2013 "
                                + AccessibilityStrings.mapInstallText() + " ("
                                + percent + "%)";
                        subtitleView.setText(title);
                    }
                }

                // Only the sum of the two counts matters, so the swapped argument order at the
                // call site has no effect. A sum of 0 rebuilds the normal title; anything else
                // shows just the region name.
                private void updatePendingTitle(int queue, int downloads) {
                    if (queue + downloads == 0) {
                        // no pending downloads
                        updateTitle(null);
                    } else {
                        final String title = getLaunchRegion();
                        subtitleView.setText(title);
                    }
                }

                @Override
                public void onDownloadProgress(String url, int progress) {
                    // Only progress for the current region's url counts, and only when it exceeds
                    // the last shown percent. For example, reports of 10, 10 and 25 update the
                    // subtitle twice.
                    if (currentRegionKey != null && currentRegionKey.equals(url) && progress > lastDownloadPercent) {
                        lastDownloadPercent = progress;
                        AppUtils.runOnMainThread(() -> showDownloadProgress(progress));
                    }
                }

                @Override
                public void onUnzipProgress(String url, int progress) {
                    if (currentRegionKey != null && currentRegionKey.equals(url) && progress > lastInstallPercent) {
                        lastInstallPercent = progress;
                        AppUtils.runOnMainThread(() -> showInstallProgress(progress));
                    }
                }

                // Per-listener counters starting at 0, so a report of 0% never updates the
                // subtitle.
                private int lastDownloadPercent = 0;
                private int lastInstallPercent = 0;

                @Override
                public void onQueueChanged(int currentDownloadCount, int pendingCount) {
                    // Queue changes are posted unconditionally, with no url check.
                    AppUtils.runOnMainThread(() -> {

                        updatePendingTitle(currentDownloadCount, pendingCount);
                    });
                }
            };

    private void showLocalMap(String overlayRegionKey) {
        // The overlay key is passed along with the serial of the current map region.
        long localId = app.content.MapRegion.getCurrentMapRegionSerial();
        showRegionById(overlayRegionKey, localId);
    }

    /**
     * The throwable is not inspected. A failed lookup reaches here with a null region and falls
     * back to the local map, while a deep-map region does not.
     */
    private void retryWithFallback(String overlayRegionKey, MapRegion mapRegion, Throwable throwable) throws Exception {
        if (mapRegion == null || !mapRegion.isDeepMap()) {
            showLocalMap(overlayRegionKey);
        }
    }

    @Override
    protected void loadCurrentRegion() {
        // The tiles url is read once and used both for the title and for any fallback.
        final String overlayRegionKey = app.content.MapRegion.getCurrentTilesUrl();
        updateTitle(overlayRegionKey);
        // Added to disposables, so the lookup can be disposed along with the fragment's other
        // work.
        disposables.add(mapRegionStore.getMapRegion(getRegionSerial())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((mapRegion, throwable) -> retryWithFallback(overlayRegionKey, mapRegion, throwable)));
        // The venue loader restarts right away; it does not wait for the region lookup.
        startLoader();
    }

    @Override
    protected long getRegionSerial() {
        return app.content.MapRegion.getCurrentMapRegionSerial();
    }

    @Override
    public void onLoadFinished(final androidx.loader.content.Loader<Cursor> loader, final Cursor data) {
        // Only loader id 1 is this fragment's venue query; other ids are ignored.
        if (loader.getId() == 1) {
            processCursor(data);
        }
    }

    protected void updateTitle(final String overlayRegionUrl) {
        final String title = getLaunchRegion();
        String showTitle = title;
        // An empty launch region hides the subtitle. Otherwise the install text is appended while
        // overlays for that url are being copied from a package or once the tiles are downloaded.
        if (!TextUtils.isEmpty(showTitle)) {
            if ((app.content.MapRegion.isOverlaysCopying() && app.content.MapRegion.isMapRegionPackaged(getActivity(), overlayRegionUrl))
                    || MapTileDownloader.isDownloaded(overlayRegionUrl)) {
                showTitle += " \u2013 " + AccessibilityStrings.mapInstallText() + "...";
            }
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(showTitle);
            subtitleView.setTextColor(Theme.getColor(Controller.getAppContext(), ResourceIdsOne.map_subtitle_text));
        } else {
            subtitleView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showRegionInfo(final MapRegion mapRegion) {
        String head = mapRegion.getName() != null ? mapRegion.getName() : "";
        String tail = mapRegion.getSubtitle() != null ? mapRegion.getSubtitle() : "";
        // The dash is used only when both parts are non-empty. For example, name "Hall" with no
        // subtitle gives "Hall", and both parts empty hide the view.
        String showTitle = head
                + (!head.isEmpty() && !tail.isEmpty() ? " \u2013 " : "")
                + tail;
        if (!TextUtils.isEmpty(showTitle)) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(showTitle);
            subtitleView.setTextColor(Theme.getColor(Controller.getAppContext(), ResourceIdsOne.map_subtitle_text));
        } else {
            subtitleView.setVisibility(View.GONE);
        }
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        final SqlCursorLoader loader = SqlCursorLoader.create(requireContext());
        switch (id) {
            case 1:
                // Before the map exists, the query uses zoom 10 and no bounds. Once the map
                // exists, it uses the camera zoom, plus the visible bounds when the bounding-box
                // option is on.
                float zoom = 10;
                LatLngBounds herePosition = null;
                if (map != null) {
                    zoom = map.getCameraPosition().zoom;
                    herePosition = AppConfig.isMapEnableBoundingBox() ? map
                            .getProjection().getVisibleRegion().latLngBounds
                            : null;
                }
                long selectedVenue = app.content.MapRegion.getCurrentMapRegionSerial();
                return Venue.searchLoader(getContext(), null, selectedVenue, zoom, herePosition);
        }
        // Any id other than 1 gets a plain SqlCursorLoader for this context.
        return loader;
    }


    @Override
    public void onLoaderReset(final androidx.loader.content.Loader<Cursor> loader) {
        // nothing to do
    }

    @Override
    public void refreshMap() {
        // The bottom bar is rebuilt before the superclass refresh runs.
        setupBottomBar();
        super.refreshMap();
    }

    @Override
    public void onDestroyView() {
        // Unregisters from the bus before the superclass tears down the view.
        EventBus.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removed on pause, so no subtitle updates are posted while the fragment is not resumed.
        MapTileDownloader.getInstance().removeListener(progressListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        MapTileDownloader.getInstance().addListener(progressListener);
    }

    @Override
    public void onMapReady() {
        super.onMapReady();
        // refreshMap below calls setupBottomBar again after this call.
        setupView(null);
        setupBottomBar();
        refreshMap();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupBottomBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    /**
     * Update overlays when cache url matches the current one
     */
    @Subscribe
    public void onMapRefresh(final MapRefreshEvent mapRefreshEvent) {
        // Events with a null key or another region's url are ignored.
        if (mapRefreshEvent.cacheKey != null
                && mapRefreshEvent.cacheKey
                .equals(app.content.MapRegion.getCurrentTilesUrl())) {
            // force overlay refresh
            currentRegionKey = null;
            // With currentRegionKey cleared, the region lookup and the venue loader run again from
            // scratch.
            loadCurrentRegion();
        }
    }

    @Override
    @Subscribe
    public void onVenueFilterUpdated(final ReservedStub filterEvent) {
        super.onVenueFilterUpdated(filterEvent);
    }

    @Override
    public boolean usesEventBus() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Guards against a missing view before any of the lookups below.
        if (getView() == null) {
            return;
        }
        subtitleView = getView().findViewById(ResourceIds.map_subtitle);

        RelativeLayout regionBar = getView().findViewById(ResourceIds.region_bar);
        ViewGroupUtil.styleGroup(regionBar);
        Drawable indicatorDrawable = Theme
                .DrawableLookup.of(getContext())
                .withResId(ResourceIdsTwo.map_region_indicator).build();
        Theme
                .tintDrawable(getContext(), indicatorDrawable,
                        ResourceIdsOne.map_subtitle_text);

        ImageView indicatorView = getView().findViewById(
                ResourceIds.region_indicator);
        indicatorView.setImageDrawable(indicatorDrawable);

        TextView regionText = getView().findViewById(
                ResourceIds.region_select_text);
        regionText.setTextColor(Theme.getColor(getContext(),
                ResourceIdsOne.map_region_text));
        // set title from properties
        String title = AccessibilityStrings.mapRegionSelectButtonTitle();
        if (!TextUtils.isEmpty(title)) {
            regionText.setText(title);
        }
        // region selection is only shown when there is more than one region
        boolean showRegionText = app.content.MapRegion.getMapRegionCount() > 1;
        if (!showRegionText) {
            regionText.setVisibility(View.GONE);
            // check if also hiding the top bar
            if (AppConfig.isMapHideSingleRegionTopbar()) {
                regionBar.setVisibility(View.GONE);
            }
        }
        // Tapping the region text opens the map help dialog.
        regionText.setOnClickListener((view1) -> onTitleClicked(view1));
    }

    /** The venues are queried again each time (the venue filter, zoom and bounds of now). */
    private void startLoader() {
        // Passing this as the callbacks routes id 1 to onCreateLoader and onLoadFinished here.
        LoaderManager.getInstance(this).restartLoader(1, null, this);
    }

    private void onTitleClicked(final View v) {
        showMapHelpDialog();
    }

    /**
     * Event telling that the tiles for the given cache key were refreshed
     */
    public static class MapRefreshEvent {
        /**
         * Compared with the current tiles url in onMapRefresh; a null key is ignored.
         */
        public String cacheKey;

        public MapRefreshEvent(final String cacheKey) {
            this.cacheKey = cacheKey;
        }
    }
}
