/*
 * Shows a list of content items as image views in a flipper that advances on a timer. The
 * constructor starts the first load. Each load asks the item for its bitmap, and the callback,
 * moved to the main thread, creates or reuses the image view for currentIndex, starts the interval
 * timer and flips to that view. Once a view exists for every banner, ticks skip loading and only
 * flip. The timer runs only while the gallery is attached and has more than one banner;
 * impressions and clicks are reported to the screen's event tracker.
 */
package com.selbero.azimov.view;

import app.adapter.BackHandler;

import app.analytics.EventTracker;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.model.ProductCore;

import app.config2.AppConfig;

import app.content.ContentItem;
import app.content.Theme;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import app.game.GameApi;
import app.game.TrackingEvent;

import app.model.SyncMode;

import io.reactivex.Observable;

import app.resources.ResourceIdsOne;

import io.reactivex.schedulers.Schedulers;

import app.session2.ScreenView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.ui.AnswerEvent;
import app.ui.BannerViewEvent;

import app.util.AppUtils;
import app.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Displays a rotating list of banners.
 */
public class BannerGallery extends ViewFlipper {

    private final FragmentActivity host;
    private final boolean scaleToFit, centerCrop;
    private BannerListener listener;

    protected List<ContentItem> banners;
    /**
     * -1 means nothing is loaded yet, so the first loadNextBanner moves currentIndex to 0.
     * previousIndex lets animateToCurrent tell a forward step from a wrap.
     */
    protected int currentIndex = -1, previousIndex = -1;
    protected long rotationInterval;
    /**
     * Length in milliseconds of both slide animations.
     */
    private long animationDuration = 500L;
    /**
     * Starts disposed so the first scheduleRotation passes its guard; a live subscription means a
     * timer is already running.
     */
    private Disposable subscription = Disposables.disposed();
    private final EventTracker imageLoader;

    private final OnClickListener bannerClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the banner index stored when getCurrentBannerImageView created this view.
            int index = (Integer) v.getTag();
            ContentItem item = banners.get(index);
            String urlString = item.getImageUrl();

            // track the click
            imageLoader.trackEvent(new AnswerEvent(item), e -> e);

            // don't do anything for empty urls
            if (TextUtils.isEmpty(urlString)) {
                // The AnswerEvent above is sent even when the URL is empty; only the serial-tagged
                // action and the opening of the link are skipped.
                return;
            }

            // track the click with the banner serial
            HashMap<String, Object> metadata = new HashMap<>();
            metadata.put("serial", item.getSerial());

            // track
            GameApi.getInstance().trackActionWithData(TrackingEvent.BANNER_CLICK, metadata);

            // open the banner link
            AppUtils.LinkOpener.forUrl(host, urlString).open();
        }
    };

    /**
     * Constructor
     *
     * @param fragment
     * @param banners
     * @param rotationInterval in ms
     * @param listener
     */
    public BannerGallery(Fragment fragment, List<ContentItem> banners, long rotationInterval, BannerListener listener) {
        // The listener is assigned only after the first load has been started, so showBitmap
        // checks it for null before calling it.
        this(fragment, banners, rotationInterval);
        this.listener = listener;
    }

    /**
     * Constructor.
     *
     * @param fragment
     * @param banners
     * @param rotationInterval in ms
     */
    public BannerGallery(Fragment fragment, List<ContentItem> banners, long rotationInterval) {
        super(fragment.getActivity());
        host = fragment.getActivity();
        this.banners = banners;
        this.rotationInterval = rotationInterval;

        // Used when the fragment doesn't supply a scope through BackHandler.
        SyncMode syncMode = SyncMode.INDEPENDENT;

        if(fragment instanceof BackHandler) {
            syncMode = ((BackHandler)fragment).getScope();
        }

        // Both flags are passed to each item's loadDetails and decide how its image is sized.
        scaleToFit = AppUtils.isPortraitNotSlave(host, syncMode);
        centerCrop = AppUtils.isNotSlaveAndTablet(host, syncMode);
        imageLoader = ProductCore.getInstance().getComponent(ScreenView.class).getEventTracker();

        // An empty list never loads, so no child views exist and nothing calls the timer from a
        // load.
        if (banners.size() > 0) {
            loadNextBanner();
        }
    }

    /**
     * Handles the image loaded
     *
     * @param imageUrl
     * @param localImage
     * @param cacheHit
     */
    private void onImageLoaded(String imageUrl, final Bitmap localImage, boolean cacheHit) {
        // A null bitmap is dropped, so no view is created for this index and no flip happens.
        if (localImage != null) {
            // The callback may arrive on another thread, and views must be changed on the main
            // thread.
            AppUtils.runOnMainThread(() -> showBitmap(localImage));
        }
    }

    /**
     * Shows the specified bitmap in the current banner view.
     *
     * @param localImage
     */
    private void showBitmap(Bitmap localImage) {
        getCurrentBannerImageView().setImageBitmap(localImage);

        // A single banner is shown without a timer or an animation.
        if (banners.size() > 1) {
            startRotation();
            animateToCurrent();
        }

        // callback
        if(listener != null && currentIndex == 0) {
            // Fires only when the bitmap shown belongs to index 0; once every banner has a view,
            // loads stop and this method is not reached again.
            listener.onShown(BannerGallery.this);
        }
    }

    /**
     * Create the enter animation
     */
    private Animation createEnterAnimation() {
        // Slides in from one parent width to the right, x going from 1 to 0.
        Animation enterAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f);

        enterAnim.setDuration(animationDuration);
        enterAnim.setInterpolator(new AccelerateInterpolator());

        return enterAnim;
    }

    /**
     * Create the exit animation
     */
    private Animation createExitAnimation() {
        // Slides out to the left, x going from 0 to -1 parent width, so together with the enter
        // animation the banners move right to left.
        Animation outAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, -1f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f);

        outAnim.setDuration(animationDuration);
        outAnim.setInterpolator(new AccelerateInterpolator());

        return outAnim;
    }

    /**
     * Returns the ImageView corresponding to the current index, or creates a new one
     * if none exists.
     */
    protected ImageView getCurrentBannerImageView() {
        // Need to create an image view?
        if (currentIndex >= getChildCount()) {
            // Views are appended in load order, so the new view lands at child position
            // getChildCount(), while its tag records currentIndex for the click listener.
            ResizableImageView imageView = new ResizableImageView(getContext(), null);
            imageView.setBackgroundColor(Theme.getColor(getContext(), ResourceIdsOne.bannerBackground));
            imageView.setOnClickListener(bannerClickListener);
            imageView.setTag(currentIndex);

            addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            return imageView;
        } else {
            // An existing child at this position is reused and only its bitmap is replaced.
            return (ImageView) getChildAt(currentIndex);
        }
    }

    /**
     * Loads the next banner
     */
    protected void loadNextBanner() {
        // With 3 banners the indexes go 0, 1, 2, then wrap to 0 with previousIndex 2.
        previousIndex = currentIndex;

        currentIndex = currentIndex + 1;

        if (currentIndex >= banners.size()) {
            currentIndex = 0;
        }

        // Once every banner has a view, nothing more is loaded, and ticks only flip between the
        // existing children.
        if (getChildCount() == banners.size()) {
            if (banners.size() > 1) {
                startRotation();
                animateToCurrent();
            }
        } else {
            ContentItem banner = banners.get(currentIndex);

            // onImageLoaded continues the flow when the bitmap arrives.
            banner.loadDetails(host, scaleToFit, centerCrop, this::onImageLoaded);
        }
    }

    /**
     * Called when window is attached
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // With fewer than two banners there is nothing to rotate.
        if (banners.size() < 2) {
            return;
        }

        startRotation();
    }

    /**
     * Called when window is detached
     */
    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer so no tick reaches a detached view; onAttachedToWindow starts it again.
        subscription.dispose();

        // An exception from the superclass is swallowed, and flipping is stopped directly instead.
        try {
            super.onDetachedFromWindow();
        } catch (Exception e) {
            stopFlipping();
        }
    }

    /**
     * Start the rotation
     */
    protected void startRotation() {
        // A detached gallery does not rotate; onAttachedToWindow starts it again.
        if (isAttachedToWindow()) {
            scheduleRotation();
        }
    }

    /**
     * Animate to the current view
     */
    protected void animateToCurrent() {
        // Skips the first banner, where previousIndex is -1, and any step where the index doesn't
        // change.
        if (previousIndex != -1 && previousIndex != currentIndex) {

            // Without the config flag, no animations are set here and the flipper keeps the ones
            // it already has.
            if(AppConfig.isWhatsonBannerSliding()) {
                // slide the banners
                setInAnimation(createEnterAnimation());
                setOutAnimation(createExitAnimation());
            }

            // A forward step shows the next child. A wrap, such as 2 to 0, jumps straight to the
            // first child instead.
            if (previousIndex < currentIndex) {
                showNext();
            } else {
                setDisplayedChild(0);
            }

            // track banner impression
            trackBannerView();
        }
    }

    /**
     * Stop the banner rotation timer.
     */
    public void stopRotation() {
        subscription.dispose();
    }

    /**
     * Starts the banner rotation timer.
     */
    public void scheduleRotation() {
        // Prevents a second timer, since startRotation is called on every load and on every
        // attach.
        if (!subscription.isDisposed()) {
            return;
        }

        if (banners.size() > 1) {
            BannerGallery gallery = this;
            // The first tick comes after one interval, then one comes every interval; ticks are
            // observed on the main thread so loadNextBanner can change views.
            subscription = Observable.interval(rotationInterval, rotationInterval, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(e -> {
                        gallery.onTick(e);
                    }, BannerGallery::onError);
        }
    }

    /**
     * Sends a request to analytics that a banner
     * has been viewed.
     */
    public void trackBannerView() {
        // No banner has been loaded yet.
        if (currentIndex < 0) {
            return;
        }

        ContentItem banner = banners.get(currentIndex);

        imageLoader.trackEvent(new BannerViewEvent(banner), e -> e);
    }

    /**
     * Called on each rotation tick
     *
     * @param tick
     * @throws Exception
     */
    private void onTick(Long tick) throws Exception {
        loadNextBanner();
    }

    /**
     * Handles an error when rotating
     *
     * @param error
     * @throws Exception
     */
    private static void onError(Throwable error) throws Exception {
        // Errors are only logged. An error ends the interval, so rotation resumes only through a
        // later scheduleRotation.
        Logger.debug("AdGallery", error.getMessage());
    }

    /**
     * Banner shown
     */
    public interface BannerListener {

        /**
         * Called with the gallery once the first banner's bitmap is displayed.
         */
        void onShown(View view);
    }
}
