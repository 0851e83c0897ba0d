/*
 * Hosts a list screen with an optional rotating banner overlay and a configurable empty-state
 * view. When the page has banners, setUpViews builds the banner, adds it to an overlay container
 * and inserts a blank list header whose height tracks the banner's, so the first rows are not
 * hidden beneath it. A scroll listener fades the banner out while the list moves down and back in
 * while it moves up, stopping and resuming rotation to match. onStart and onStop also start and
 * stop rotation. Load results and setListShown switch between the list and the empty view.
 */
package app.ui2;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.selbero.azimov.view.BannerGallery;
import com.selbero.azimov.view.emptyview.EmptyView;

import androidx.loader.content.Loader;

import app.merge.MergeListAdapter;

import app.config2.AppConfig;
import app.content.AdBanner;
import app.content.ContentItem;
import app.content.Theme;
import app.resources.AttrIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsOne;
import app.resources.ResourceIdsTwo;
import app.resources.StringIds;
import app.sync.AttendeeSyncManager;

import java.util.ArrayList;

public abstract class BaseAdListFragment extends BaseFragment2 {

    /**
     * Created in setUpViews and attached to the list there; subclasses add their own section
     * adapters and views to it.
     */
    protected MergeListAdapter concatAdapter;

    private FrameLayout adContainer;
    private BannerGallery bannerAd;
    /**
     * Index of the first visible row from the previous onScroll call, compared with the current
     * one to tell the scroll direction.
     */
    private double lastScrollY;
    private View headerSpacer;
    private EmptyView emptyView;
    private View listView;

    private void setupBanner() {
        // With no banners for this page nothing is built, bannerAd stays null, and onStart, onStop
        // and resizeBannerSpacer skip their banner work.
        ArrayList<ContentItem> banners = AdBanner.getBannersForPage2(getContext(), this);

        if (banners.size() > 0) {
            // The rotation interval is configured in seconds and converted to milliseconds; for
            // example 4.5 becomes 4500, truncated by the int cast.
            bannerAd = new BannerGallery(this, banners, (int) (AppConfig.getWhatsonBannerDurationSec() * 1000), new BannerGallery.BannerListener() {

                @Override
                public void onShown(View view) {
                    resizeBannerSpacer();
                }

            });

            // The spacer is created once per list view and added as a header before setUpViews
            // attaches the adapter; onDestroyView clears it so a rebuilt list gets a new one.
            if (headerSpacer == null) {
                headerSpacer = new View(getActivity());
                getListView().addHeaderView(headerSpacer);
            }
            bannerAd.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only a change in width or height resizes the spacer; a move that keeps the
                    // same size is ignored.
                    if ((right - left) != (oldRight - oldLeft) || (bottom - top) != (oldBottom - oldTop))
                        resizeBannerSpacer();
                }
            });

            bannerAd.setVisibility(View.VISIBLE);

            adContainer.addView(bannerAd);
            adContainer.setVisibility(View.VISIBLE);
            adContainer.setContentDescription("banner ads");

            // One fade-out animation is loaded once and reused for every hide. A view animation
            // does not change the view's visibility, so the end callback makes the container
            // invisible.
            final Animation fadeOut = AnimationUtils.loadAnimation(getContext(), AttrIds.attrIdB);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    adContainer.setVisibility(View.INVISIBLE);
                }
            });

            // show/hide ad container depending on scrolling state
            getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

                // Per-listener flag that keeps the fade from restarting on every scroll callback
                // in the same direction.
                boolean shown = true;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    // Only the first visible item index is compared, so scrolling within one row
                    // changes nothing. For example, moving from item 5 to 3 gives -2 and shows the
                    // banner, and moving from 3 to 5 gives 2 and hides it.
                    if (firstVisibleItem - lastScrollY < 0) {
                        // scrolling up
                        if (shown == false) {
                            Animation fadeIn = AnimationUtils.loadAnimation(getContext(), AttrIds.attrIdA);

                            // The container is made visible together with the fade-in because the
                            // earlier fade-out left it invisible. Rotation then resumes and one
                            // more banner view is tracked.
                            adContainer.startAnimation(fadeIn);
                            adContainer.setVisibility(View.VISIBLE);
                            bannerAd.scheduleRotation();
                            bannerAd.trackBannerView();
                            shown = true;
                        }
                    } else if (firstVisibleItem - lastScrollY > 0) {
                        // scrolling down
                        if (shown) {
                            shown = false;
                            adContainer.startAnimation(fadeOut);
                            bannerAd.stopRotation();
                        }
                    }

                    lastScrollY = firstVisibleItem;
                }

            });


        }
    }

    /**
     * Fills the empty view from the overridable title, description and icon getters but leaves it
     * hidden. The action button is added only when showEmptyAction returns true, which it does not
     * by default.
     */
    protected void showEmptyState(View view) {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
            EmptyView.Builder stateBuilder =
                    EmptyView.Builder.forView(emptyView)
                        .description(getEmptyDescription())
                        .title(getEmptyTitle())
                        .icon(getEmptyIcon());
            if (showEmptyAction()) {
                stateBuilder.action(getEmptyActionListener(), getEmptyActionText());
            }
            stateBuilder.apply();
        }
    }

    /**
     * With no data the empty view is shown in state 0; with data it is hidden. When the layout has
     * no empty view, nothing happens.
     */
    protected void updateEmptyState(boolean hasData) {
        if (emptyView != null) {
            if (hasData) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setState(0);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void resizeBannerSpacer() {
        if (bannerAd == null) {
            return;
        }
        // Posting defers the read until after layout, so the banner's measured height is used. A
        // zero height leaves the spacer unchanged instead of collapsing it, and a spacer cleared
        // by onDestroyView in the meantime stops the update.
        bannerAd.post(new Runnable() {
            @Override
            public void run() {
                if (headerSpacer == null) {
                    return;
                }
                int height = bannerAd.getHeight();
                if (height > 0) {
                    headerSpacer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                }
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = ResourceIds.resIdLowerS0;
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached before super tears down the view. Afterwards the spacer
        // reference is dropped so setupBanner adds a fresh header to the next list.
        getListView().setAdapter(null);
        super.onDestroyView();
        headerSpacer = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // start the banner rotation (if there is one)
        if (bannerAd != null) {
            // Rotation runs only while the fragment is started, and each start tracks one banner
            // view.
            bannerAd.scheduleRotation();
            bannerAd.trackBannerView();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // stop the banner rotation
        if (bannerAd != null) {
            bannerAd.stopRotation();
        }

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViewById returns null for ids absent from the layout; setListShown and
        // updateEmptyState return early when the views they need are null.
        adContainer = (FrameLayout) view.findViewById(ResourceIds2.resId2131296373);

        emptyView = (EmptyView) view.findViewById(ResourceIds2.resId2131296583);
        listView = view.findViewById(android.R.id.list);

        view.setBackgroundColor(Integer.valueOf(
                Theme.getColor(getContext(), ResourceIdsOne.s)));
        showEmptyState(view);
    }

    @Override
    public void setListShown(boolean shown) {
        if (emptyView == null || listView == null) {
            return;
        }
        // Hiding the list shows the empty view in state 1, distinct from the state 0 that
        // updateEmptyState uses after a load with no rows.
        if (!shown) {
            listView.setVisibility(View.GONE);
            emptyView.setState(1);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void setUpViews() {
        // The banner and its header spacer are set up before the adapter is attached, because
        // older ListView versions accept header views only before setAdapter.
        concatAdapter = new MergeListAdapter();

        setupBanner();

        getListView().setAdapter(concatAdapter);
    }

    protected boolean showEmptyAction() {
        return false;
    }

    /**
     * The default action opens the AttendeeSyncManager login flow; its button appears only when a
     * subclass enables showEmptyAction.
     */
    protected View.OnClickListener getEmptyActionListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                AttendeeSyncManager.getInstance().startLogin(getActivity(), null);
            }
        };
    }

    protected String getEmptyActionText() {
        return getString(StringIds.o5);
    }


    public Drawable getEmptyIcon() {
        return Theme.DrawableLookup.of(getContext())
                .withResId(ResourceIdsTwo.G0)
                .build();
    }


    public String getEmptyTitle() {
        return getString(StringIds.F9);
    }

    public String getEmptyDescription() {
        return getString(StringIds.G9);
    }

    public EmptyView getEmptyView() {
        return emptyView;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor counts as empty, as does one with zero rows.
        boolean hasData = data != null && data.getCount() > 0;
        updateEmptyState(hasData);
    }

    public void setListVisible(boolean visible) {
        setListShown(visible);
    }

    protected void showEmptyNoData() {
        updateEmptyState(false);
    }

}
