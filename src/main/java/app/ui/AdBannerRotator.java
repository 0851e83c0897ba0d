/*
 * Rotates advertising banners for one page through an ImageSwitcher. load queries banner serials
 * off the main thread, and setBanners stores them and installs the view factory. start then sets
 * the slide animations and runs an interval timer. On each unpaused tick the timer picks the next
 * banner, loads its bitmap on an IO thread and shows it on the main thread through showNext.
 * pausedSubject, running, index and banners are shared between these steps, and stopRotation tears
 * down the timer and pending loads, while displays and clicks go to the screen's EventTracker.
 */
package app.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import androidx.core.util.Pair;

import app.adapter.OnHeaderHeightListener;
import app.analytics.EventTracker;
import app.analytics.TrackingEvent;
import app.config2.AppConfig;
import app.config2.InfoConfig;
import app.content.Banner;
import app.content.ContentItem;
import app.content.DataObject;
import app.content.ModelDatabase;
import app.game.GameApi;
import app.resources.AnimResources;
import app.resources.BooleanResources;
import app.session2.ScreenView;
import app.util.AppUtils;
import app.util.CursorUtil;
import app.util.Logger;
import app.util.MediaCache;
import app.util.SqlQuery;
import app.util.SqliteDB;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;
import com.selbero.azimov.view.ResizableImageView;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.SQLException;

public class AdBannerRotator {
    private ViewSwitcher.ViewFactory factory;
    /**
     * Held weakly so the rotator does not keep the header-height listener alive; if the listener
     * has been collected, reads skip it.
     */
    protected WeakReference<OnHeaderHeightListener>
            callbackRef = new WeakReference<>(null);
    /**
     * Replaced wholesale by setBanners; the timer reads it from its own thread through hasBanners
     * and nextBanner.
     */
    public ArrayList<ContentItem> banners = new ArrayList<>();
    /**
     * Position of the banner last chosen; nextBanner advances it before reading, so from 0 the
     * first tick shows banners.get(1) when there are two or more.
     */
    private int index = 0;
    /**
     * Interval subscription from startRotation; disposed when rotation restarts or stops.
     */
    private Disposable timer = null;
    /**
     * Holds the banner query subscription from load, so stopRotation's clear also cancels a query
     * still running.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Latest paused flag sampled by the timer; starts false, and ticks seen while it is true are
     * dropped.
     */
    private BehaviorSubject<Boolean> pausedSubject = BehaviorSubject.createDefault(false);
    /**
     * Guards start and stopRotation so each runs its setup or teardown once per cycle; resume and
     * pause act only while it is true.
     */
    private boolean running = false;

    protected final Context context = Controller.getAppContext();
    protected final ImageSwitcher switcher;
    private final EventTracker repository;

    /**
     * The banner query starts here asynchronously, so the banners list is still empty when the
     * constructor returns.
     */
    public AdBannerRotator(String adStorePage, ImageSwitcher switcher, OnHeaderHeightListener callback) {
        this.switcher = switcher;
        this.callbackRef = new WeakReference<>(callback);
        ScreenView analyticsComponent = ProductCore.getInstance().getComponent(ScreenView.class);
        this.repository = analyticsComponent.getEventTracker();
        load(adStorePage);
        hideAfterSlideOut();
    }

    private void loadBitmap(
            ContentItem item, ObservableEmitter<Pair<ContentItem, Bitmap>> bitmapReceiver
    ) throws Exception {
        // Orientation and tablet flags are passed to loadDetails so the item can pick the matching
        // image variant.
        boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean isTablet = context.getResources().getBoolean(BooleanResources.is_tablet);
        item.loadDetails(context, isLandscape, isTablet, new MediaCache.BitmapCallback() {
            @Override
            public void onBitmapReady(String path, Bitmap bitmap, boolean flag) {
                // A pair is emitted only for a live subscriber and a non-null bitmap; completion
                // always follows, so a missing bitmap makes the tick show nothing rather than
                // fail.
                if(!bitmapReceiver.isDisposed() && bitmap != null) {
                    bitmapReceiver.onNext(
                            new Pair<>(item, bitmap)
                    );
                }
                bitmapReceiver.onComplete();
            }
        });
    }

    private void showNext(Pair<ContentItem, Bitmap> data) throws Exception {
        // With zero or one banner, rotation is stopped, but the banner in hand is still displayed
        // below, so a single banner is shown once without repeated animation.
        if(banners.size() < 2) {
            stopRotation();
        }
        ContentItem item = data.first;
        Bitmap image = data.second;
        // The tag goes on the next view before setImageDrawable switches to it, so the click
        // listener on that view finds this item.
        switcher.getNextView().setTag(item);
        BitmapDrawable imageValue = new BitmapDrawable(context.getResources(), image);
        switcher.setImageDrawable(imageValue);
        trackView(item);
    }

    private Animation createOutAnimation(final long switchDuration) {
        // Slides the leaving view from its place to one parent width to the left over
        // switchDuration milliseconds.
        Animation outAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        outAnim.setDuration(switchDuration);
        outAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clear the outgoing image once it is out of view
                View view = switcher.getNextView();
                if(view instanceof ImageView) {
                    ((ImageView) view).setImageDrawable(null);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return outAnim;
    }

    private void startRotation(long intervalMills) {
        final AdBannerRotator rotator = this;
        // Disposing an earlier timer keeps only one rotation stream alive when start runs again.
        if(timer != null) timer.dispose();
        // Ticks begin at once (initial delay 0) and repeat every intervalMills. For each unpaused
        // tick with banners, the next banner is chosen, its bitmap is loaded on an IO thread via
        // flatMap, and the result is shown on the main thread. An error ends the whole stream
        // after logging, so no further banners rotate until startRotation runs again.
        timer = Observable.interval(0L, intervalMills, TimeUnit.MILLISECONDS)
                .withLatestFrom(pausedSubject, (numTicks, paused) -> paused)
                .filter((paused) -> !paused)
                .filter((paused) -> rotator.hasBanners(paused))
                .map((paused) -> rotator.nextBannerOnTick(paused))
                .observeOn(Schedulers.io())
                .flatMap((adItem) -> rotator.loadBitmapFlow(adItem))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (bitmapData) -> rotator.showNext(bitmapData),
                        (e) -> logLoadError(e)
                )
        ;
    }

    /**
     * The paused argument is ignored; it only matches the value carried by the stream.
     */
    private boolean hasBanners(Boolean paused) throws Exception {
        return banners.size() > 0;
    }

    private ContentItem nextBannerOnTick(Boolean paused) throws Exception {
        return nextBanner();
    }

    /**
     * Sent when a banner is clicked, whereas trackView is sent each time one is displayed.
     */
    private void trackImpression(final ContentItem adItem) {
        AnswerEvent event = new AnswerEvent(adItem);
        repository.trackEvent(event, AdBannerRotator::passBanner);
    }

    private void trackView(final ContentItem adItem) {
        BannerViewEvent event = new BannerViewEvent(adItem);
        repository.trackEvent(event, AdBannerRotator::passBannerAlt);
    }

    /**
     * Each row's first column is read as an int serial and wrapped in a Banner. A null database
     * wrapper or cursor yields an empty list. An SQLException is logged and the rows read so far
     * are returned, and the cursor is closed in every case.
     */
    private ArrayList<ContentItem> queryBanners(String query, String[] queryArgs) {
        ArrayList<ContentItem> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SqliteDB odb = ModelDatabase.getDatabaseWrapper();
            if (odb != null) {
                cursor = odb.rawQueryWithArgs(query, queryArgs);
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Banner item = new Banner(cursor.getInt(0));
                    list.add(item);
                }
            }
        } catch (SQLException sqle) {
            Logger.error("AdController", sqle.toString());
        } finally {
            CursorUtil.closeQuietly(cursor);
        }
        return list;
    }

    private ArrayList<ContentItem> queryDefaultBanners() {
        // Selects banners whose ad_type matches "banner", with no page filter.
        SqlQuery.Builder builder = new SqlQuery.Builder()
                .table("advertising_banners")
                .whereWithArgs(
                        "ad_type LIKE ?1",
                        "banner"
                );
        SqliteDB odb = ModelDatabase.getDatabaseWrapper();
        // Orders by sort_order when the table has that column and by serial otherwise, so the
        // query works on both table layouts.
        if(SqliteDB.fieldExists(odb, "advertising_banners", "sort_order")) {
            builder.orderBy("sort_order");
        } else {
            builder.orderBy("serial");
        }
        SqlQuery query = builder.build();
        return queryBanners(query.getSql(), query.getArgs());
    }

    private ArrayList<ContentItem> queryBannersForPage(String adStorePage) {
        // Only the "events" page falls back to the unlinked banner list, when the link table is
        // missing or has no rows; other pages always use the join and may return nothing.
        if("events".equalsIgnoreCase(adStorePage)) {
            if(!SqliteDB.tableExists(ModelDatabase.getDatabaseWrapper(), "advertising_links")
                    || DataObject.isTableEmpty("advertising_links")) {
                return queryDefaultBanners();
            }
        }

        SqliteDB odb = ModelDatabase.getDatabaseWrapper();
        // The page name and the ad type are bound as parameters, in that order, matching the two
        // placeholders.
        String sql = "SELECT serial FROM advertising_banners " +
                " JOIN advertising_links ON serial = serial_ref " +
                "AND page = ? WHERE ad_type LIKE ? ";
        if(SqliteDB.fieldExists(odb, "advertising_links", "sort_order")) {
            sql = sql + "ORDER BY advertising_links.sort_order";
        } else {
            sql = sql + "ORDER BY serial";
        }

        return queryBanners(sql, new String[]{
                adStorePage,
                "banner"
        });
    }

    /**
     * Wraps to the start after the last banner; for three banners starting at index 0, successive
     * calls return positions 1, 2, 0, 1. Callers must make sure banners is not empty.
     */
    private ContentItem nextBanner() {
        ++index;
        if (index >= banners.size()) {
            index = 0;
        }
        return banners.get(index);
    }

    public static String normalizePage(String pageName) {
        // An empty or null page name becomes "empty", which isValidPage then rejects, so load
        // queries nothing for it.
        return firstNonEmpty(pageName, "empty");
    }

    /**
     * Returns the first argument that is neither null nor empty, lower-cased, or "" when both are;
     * ("Events", "x") gives "events" and (null, "Empty") gives "empty".
     */
    public static String firstNonEmpty(String f, String s) {
        String ret = "";
        if (!TextUtils.isEmpty(f)) {
            ret = f.toLowerCase();
        }
        else if (!TextUtils.isEmpty(s)) {
            ret = s.toLowerCase();
        }
        return ret;
    }

    private Animation createInAnimation(final long switchDuration) {
        // Slides the arriving view in from one parent width to the right until it sits in place.
        Animation inAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        inAnim.setDuration(switchDuration);
        return inAnim;
    }

    private void hideAfterSlideOut() {
        // The animation is built and given a listener that hides the switcher when it ends; it is
        // not attached to any view here.
        Animation slideOut = AnimationUtils.loadAnimation(
                Controller.getAppContext(), AnimResources.slide_out
        );
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                switcher.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void ensureFactory() {
        // ViewSwitcher.setFactory adds child views each time it is called, so the factory is
        // installed only once even though setBanners may run again.
        if (factory != null) {
            return;
        }
        factory = new ViewSwitcher.ViewFactory() {
            // Caps each banner image at 100 dp tall, converted to pixels once when the factory is
            // built.
            private int maxHeight = AppUtils.dpToPx(100);

            @Override
            public View makeView() {
                ImageView imageView = new ResizableImageView(context, null);
                imageView.setMaxHeight(maxHeight);

                // For ads we'll always request full width
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                imageView.setLayoutParams(params);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is set by showNext, so a view clicked before any banner was
                        // shown on it has no item and the click is ignored.
                        Object tag = v.getTag();
                        if (tag instanceof ContentItem) {
                            onBannerClicked((ContentItem) tag);
                        }
                    }
                });
                return imageView;
            }
        };

        switcher.setFactory(factory);
        switcher.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // Heights are reported only once the switcher is laid out (bottom above 0). new_h
                // holds the previous height, so the listener fires only when the height changes,
                // e.g. from 0 to 180 px on first layout.
                if(bottom > 0) {
                    int h = bottom - top;
                    int new_h = (oldBottom - oldTop);

                    if ( h != new_h ) {
                        final OnHeaderHeightListener callback = callbackRef.get();
                        if ( callback != null ) {
                            callback.onHeaderHeightChanged(h);
                        }
                    }
                }
            }
        });
    }

    private void setBanners(ArrayList<ContentItem> list) throws Exception {
        // Rotation is not started here; start must be called for banners to rotate.
        banners = list;

        int count = banners.size();
        // With randomizing on, the start position is any index in 0..count-1, and nextBanner still
        // advances once before the first show.
        if (count > 0 && AppConfig.isRandomizeAdBannerStartingPosition()) {
            index = new Random().nextInt(count);
        }
        ensureFactory();
    }

    protected final void onBannerClicked(ContentItem item) {
        // The image URL is opened as a web link, and the click action is tracked only when that
        // URL is non-empty; the trackImpression event is sent in every case.
        String url = item.getImageUrl();
        if (AppUtils.isNotEmpty(url)) {
            AppUtils.openWebLink(context, url);
            GameApi.getInstance().trackAction(app.game.TrackingEvent.BANNER_CLICK);
        }
        trackImpression(item);
    }

    public void resume() {
        // Only while running, pushes true into pausedSubject, which the timer treats as paused.
        if(running) {
            pausedSubject.onNext(true);
        }
    }

    public void pause() {
        // Only while running, pushes false into pausedSubject, letting timer ticks through.
        if(running)
            pausedSubject.onNext(false);
    }

    public void start() {
        // Cleared before the running check, so calling start on a running rotator still unpauses
        // it without restarting the timer.
        pausedSubject.onNext(false);
        if(!running) {
            running = true;

            long duration = AppConfig.getWhatsonBannerAnimationSec();
            long animationDuration = TimeUnit.SECONDS.toMillis(duration);

            // Reset our animations
            if (switcher != null) {
                switcher.setAnimateFirstView(false);
                switcher.setInAnimation(createInAnimation(animationDuration));
                switcher.setOutAnimation(createOutAnimation(animationDuration));
            }

            // The timer period covers both the display time and the slide; 5 s display plus 1 s
            // animation gives 6000 ms.
            long totalDuration = TimeUnit.SECONDS.toMillis(InfoConfig.getBannerAdDurationSecs()) + animationDuration;
            startRotation(totalDuration);
        }
    }

    public void stopRotation() {
        // Pushed before the running check, so a stop on an idle rotator still leaves it paused
        // until a later start clears it.
        pausedSubject.onNext(true);
        if(running) {
            running = false;

            // Clear animations
            if (switcher != null) {
                switcher.setInAnimation(null);
                switcher.setOutAnimation(null);
            }

            if(timer != null) {
                timer.dispose();
            }
            // Also cancels any banner query from load that has not delivered yet.
            disposables.clear();
        }
    }

    public void load(String adStorePage) {
        final AdBannerRotator rotator = this;
        disposables.add(
                Maybe.just(adStorePage)
                        .filter((s) -> isValidPage(s))
                        .map((s) -> queryBannersForPage(s))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                ( adItems ) -> rotator.setBanners(adItems),
                                ( e ) -> logSubscribeError(e)
                        )
        );
    }

    private Observable<Pair<ContentItem, Bitmap>> loadBitmapFlow(ContentItem item) {
        final AdBannerRotator rotator = this;
        // Bridges the callback-based loadDetails into a stream that emits at most one pair and
        // then completes.
        return Observable.create(
                (loadedBitmap) -> rotator.loadBitmap( item, loadedBitmap )
        );
    }

    private static void logSubscribeError(Throwable e) throws Exception {
        Logger.debug("AdController", e.getMessage());
    }

    private static void logLoadError(Throwable e) throws Exception {
        Logger.debug("AdController", e.getMessage());
    }

    /**
     * Returns the event unchanged; used as the function argument to trackEvent.
     */
    private static TrackingEvent passBanner(TrackingEvent event) {
        return event;
    }

    private static TrackingEvent passBannerAlt(TrackingEvent event) {
        return event;
    }

    /**
     * Rejects null, empty and "empty" in any letter case, the last being the value normalizePage
     * uses for a missing name.
     */
    private boolean isValidPage(String aPage) {
        return AppUtils.isNotEmpty(aPage) && !"empty".equalsIgnoreCase(aPage);
    }
}
