package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageSwitcher;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.adapter.OnHeaderHeightListener;
import app.ui.AdBannerRotator;
import resources.Ids;
import resources.Layouts;
import app.util.Logger;
import app.util.ViewUtil;

import com.selbero.azimov.view.emptyview.EmptyView;

import java.lang.ref.WeakReference;

/**
 * A ListView that shows an ad banner at the top of the list.
 *
 * @param <T> The adapter type.
 */
public class AzimovAdListView<T extends BaseAdapter>
    extends RelativeLayout
    implements OnHeaderHeightListener {

    private ListView listView;

    private View headerSpacer;

    protected T adapter;

    private EmptyView emptyView;

    protected AdBannerRotator adController;

    private ImageSwitcher imageSwitcher;

    public AzimovAdListView(Context context, AttributeSet attrs) {

        // The layout is inflated and wired inside init, so the child views exist as soon as
        // construction finishes.
        super(context, attrs);

        init(context);
    }

    /**
     * The views are looked up in the inflated layout, so this must run after inflation. The header
     * spacer is created in code, not inflated.
     */
    private void initViews(Context context) {

        imageSwitcher = (ImageSwitcher) findViewById(Ids.imageSwitcher);

        headerSpacer = new View(context);

        listView = (ListView) findViewById(Ids.listView);

        emptyView = (EmptyView) findViewById(Ids.emptyView);
    }

    /**
     * Configures the listview to include the ad banner in the header.
     */
    private void configureList() {

        // The spacer is added as a list header so the first rows start below the ad banner; its
        // height is set later in applyHeaderHeight.
        listView.setEmptyView(emptyView);
        listView.addHeaderView(headerSpacer);
    }

    /**
     * Sizes the spacer to the banner height and pads the empty view by the same amount. Example: a
     * 120 px banner gives a 120 px spacer, 120 px top padding, and a scroll listener built with
     * 120.
     */
    private void applyHeaderHeight(int height) {

        headerSpacer
            .setLayoutParams(
                new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                    height));

        // set the padding so that the empty message pops below the ad.
        emptyView.setPadding(0, height, 0, 0);

        // add the scroll listener to make the imageSwitcher scroll away
        // on scrolling up the listview.
        listView.setOnScrollListener(
            new HeaderScrollListener(adController, imageSwitcher,
                height));
    }

    protected void init(Context context) {

        // Inflation must come first because initViews and configureList look up children of this
        // layout.
        LayoutInflater.from(context).inflate(Layouts.adListView, this, true);

        initViews(context);

        configureList();

        // This view is passed as the height listener, so banner height changes arrive in
        // onHeaderHeightChanged.
        adController = new AdBannerRotator("empty",
            imageSwitcher, this);

    }

    public int getFirstVisiblePosition() {

        // Returns 0 when the list view has not been found.
        return listView != null ? listView.getFirstVisiblePosition() : 0;
    }

    public void loadAd(String name) {

        Logger.debug("AzimovAdListView", "Tag: "+getTag());

        adController.load(name);
    }

    public void setEmptyViewVisible(boolean visible) {

        int visibility = ViewUtil.toVisibility(visible);

        emptyView.setVisibility(visibility);
    }

    @Override
    protected void onDetachedFromWindow() {

        // Releases the ad controller before the base detach runs.
        adController.stopRotation();
        super.onDetachedFromWindow();
    }

    public void setAdapter(T adapter) {

        this.adapter = adapter;
        // update the listview.
        listView.setAdapter(adapter);
    }

    /**
     * Adds the given view inside the current EmptyView; it does not replace the EmptyView.
     */
    public void setEmptyView(View view) {

        final EmptyView emptyView = this.emptyView;
        // a list host without a footer (SerialListLoader) hands none
        if (view != null) emptyView.addView(view);
    }

    /**
     * Replaces the EmptyView and registers it with the list. applyHeaderHeight pads whichever
     * EmptyView is current at that time.
     */
    public void setEmptyView(EmptyView emptyView) {

        this.emptyView = emptyView;

        listView.setEmptyView(emptyView);
    }

    /**
     * The update is posted to the spacer's queue, so it runs later on the UI thread rather than
     * during the caller's call.
     */
    @Override
    public void onHeaderHeightChanged(int height) {

        // update the header spacer height and pass on to the listener.

        headerSpacer
            .post(
                new Runnable() {

                    @Override
                    public void run() {

                        applyHeaderHeight(height);
                    }
                });
    }

    public void addHeader(View header) {

        listView.addHeaderView(header);
    }

    public void removeHeader(View header) {

        listView.removeHeaderView(header);
    }

    public T getAdapter() {

        return this.adapter;
    }

    public void pauseAds() {

        adController.start();
    }

    public void destroyAds() {

        adController.stopRotation();
    }

    public void setEmptyState(int state) {

        emptyView.setState(state);
    }

    public void setOnItemClickListener(
        AdapterView.OnItemClickListener listener) {

        listView.setOnItemClickListener(listener);
    }

    /**
     * Holds the ad controller weakly, so the scroll listener does not keep it reachable.
     */
    private static class HeaderScrollListener
        extends HeaderFooterScrollListener {

        private final WeakReference<AdBannerRotator>
            adControllerRef;

        public HeaderScrollListener(AdBannerRotator adController,
            View header, int headerButtonHeight) {

            super(Position.HEADER, header,
                headerButtonHeight, null, 0);

            this.adControllerRef = new WeakReference<>(adController);
        }

        @Override
        public void onVisibilityChanged(Position target,
            boolean visible) {

            super.onVisibilityChanged(target, visible);

            AdBannerRotator adController = adControllerRef.get();

            // Only header visibility changes are acted on, and only while the controller is still
            // referenced.
            if ((target == Position.HEADER)
                && (adController != null)) {

                if (visible) {
                    // if the header is visible pause the ads.
                    adController.pause();
                } else {
                    // else resume ads.
                    adController.resume();
                }
            }
        }
    }
}
