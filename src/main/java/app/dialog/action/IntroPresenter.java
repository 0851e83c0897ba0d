/*
 * Drives the intro sequence. startLoading fetches the pages for the IntroPage on a background
 * executor, filters them and hands both lists back on the main thread to the view's showPages.
 * NavigationEvents from the page presenters, or posted here after permissions or the beacon
 * dialog, either advance through the current list or filter the full list again and pick the next
 * page by sort order. Moving past the last page marks every page shown and closes the intro. It
 * also chains the location and activity permission requests and the beacon permission dialog.
 */
package app.dialog.action;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;

import app.content.Intro;
import app.content.Intro.IntroPage;
import app.content.Intro.IntroType;

import app.cache.WeakViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.resources.R;

import app.beacon.BeaconComponent;

import app.sync.AppExecutors;

import app.util.AppUtils;

import app.location2.LocationPermissionHelper;

import permissions.PermissionHelper;

import app.bus.EventBus;

import com.squareup.otto.Subscribe;

class IntroPresenter extends WeakViewHolder<IntroView> {

    private static final String ARG_POSITION = "ARG_POSITION";

    /**
     * The application context is read at construction to load the rationale and error strings for
     * the permission helpers.
     */
    private final Context context = Controller.getAppContext();

    private final LocationPermissionHelper firstPermission = new LocationPermissionHelper(1010,
        context.getString(R.string.locationRationale), context.getString(R.string.locationXRationale),
        context.getString(R.string.locationOnlyInUseError), context.getString(R.string.locationPermanentDenied));

    private final LocationPermissionHelper secondPermission = new LocationPermissionHelper(1011,
        context.getString(R.string.backgroundRationale), context.getString(R.string.backgroundXRationale),
        context.getString(R.string.backgroundOnlyInUseError), context.getString(R.string.backgroundPermanentDenied));

    private final PermissionHelper thirdPermission = new PermissionHelper(1212,
        context.getString(R.string.activityPermissionRationale));

    private final IntroPage introPage;
    private int currentIndex;
    /**
     * allPages keeps the unfiltered loaded list, so each non-skip navigation event can filter it
     * again and re-read each type's isEnabled; visiblePages is what the pager shows.
     */
    private List<Intro> allPages = new ArrayList<>();
    private List<Intro> visiblePages = new ArrayList<>();

    IntroPresenter(IntroPage introPage) {
        this.introPage = introPage;

        currentIndex = 0;
    }

    private void showPermissionDialog(FragmentActivity activity) {
        ProductCore.getInstance()
          .getComponent(BeaconComponent.class)
          .getProgressBarElement()
          .requestPermission(activity, true, this::onDialogConfirmed);
    }

    /**
     * Example: [A enabled, B disabled, C enabled and mandatory, D enabled] gives [A, C].
     */
    private List<Intro> filterVisiblePages(List<Intro> allPages) {
        List<Intro> result = new ArrayList<>();

        IntroType type;
        Intro page;

        for (int i = 0; i < allPages.size(); i += 1) {
            page = allPages.get(i);
            type = page.getType();

            if (type.isEnabled()) {
                result.add(page);

                // Stop adding more pages if this one is mandatory
                if (page.isMandatory()) {
                    break;
                }
            }
        }

        return result;
    }

    /**
     * If the view has gone, the results are dropped and the stored lists stay unchanged.
     */
    private void onPagesLoaded(List allPages, List visiblePages) {
        IntroView view = getView();

        if (view == null) {
            return;
        }

        this.allPages = allPages;
        this.visiblePages = visiblePages;

        view.showPages(visiblePages);
    }

    /**
     * Runs on the AppExecutors executor; only the hand-off to the view happens on the main thread.
     */
    private void fetchPages() {
        List allPages = Intro.getIntros(introPage);
        List visiblePages = filterVisiblePages(allPages);

        AppUtils.runOnMainThread(() -> onPagesLoaded(allPages, visiblePages));
    }

    /**
     * Marks the current page shown, then picks the next index in newIntros: just after the first
     * page with the same sort order, else the first with a higher one, else past the end. Example:
     * current sort order 20 and new orders [10, 20, 30] give 2; [10, 30] gives 1.
     */
    private void goToPage(List<Intro> newIntros) {
        int nextPageIndex = 0;

        IntroView view = getView();

        if (view == null) {
            return;
        }

        if (visiblePages != null && newIntros != null) {
            Intro currentPage = visiblePages.get(getCurrentIndex());
            currentPage.markShown();

            // Identify the index of the next page to show
            int currentSortOrder = currentPage.getSortOrder();
            int nextSortOrder;
            nextPageIndex = newIntros.size();

            for (int i = 0; i < newIntros.size(); i += 1) {
                nextSortOrder = newIntros.get(i).getSortOrder();

                // We found a matching sort order. We MUST show the next page
                if (currentSortOrder == nextSortOrder) {
                    nextPageIndex = i + 1;

                    break;

                    // The sort order increased. Show the first highest page we can find
                } else if (nextSortOrder > currentSortOrder) {
                    nextPageIndex = i;

                    break;
                }
            }
        }

        this.visiblePages = newIntros;

        // Past the end closes the intro. Example: new orders [10] give nextPageIndex 1, which is
        // above last index 0.
        if (nextPageIndex > getLastIndex()) {
            for (Intro page : visiblePages) {
                page.markShown();
            }

            view.closeIntro();
        } else {
            currentIndex = nextPageIndex;

            view.showPage(nextPageIndex);
        }
    }

    @Override
    public void clear() {
        super.clear();

        EventBus.unregister(this);
    }

    @Override
    public void setView(IntroView view) {
        super.setView(view);

        EventBus.register(this);
    }

    /**
     * Clamps a stale index, such as a restored one, into the list. Example: 4 with three pages
     * becomes 2, and any index with an empty list becomes 0.
     */
    int getCurrentIndex() {
        if (currentIndex >= visiblePages.size()) {
            currentIndex = Math.max(visiblePages.size() - 1, 0);
        }

        return currentIndex;
    }

    /**
     * An empty list gives -1, so any next index closes the intro.
     */
    int getLastIndex() {
        return visiblePages != null ? visiblePages.size() - 1 : 0;
    }

    /**
     * Despite the name, this is true exactly when the current page is mandatory, and it is false
     * for an empty list.
     */
    boolean isLastPage() {
        if (visiblePages.isEmpty()) {
            return false;
        }

        Intro current = visiblePages.get(getCurrentIndex());

        return current.isMandatory();
    }

    /**
     * A skip-all event moves on through the current list. A normal one filters allPages again,
     * rebinds the pager and then positions it.
     */
    @Subscribe
    public void onNextIntroPage(final NavigationEvent event) {
        IntroView view = getView();

        if (view == null) {
            return;
        }

        if (event.skipAll) {
            advance();
        } else {
            List<Intro> newIntros = filterVisiblePages(allPages);

            view.showPages(newIntros);

            goToPage(newIntros);
        }
    }

    /**
     * Without an IntroPage nothing loads and the pager stays empty.
     */
    void startLoading() {
        if (introPage == null) {
            return;
        }

        AppExecutors.getInstance().execute(this::fetchPages);
    }

    /**
     * Needs the view to be a Fragment with an activity. Order: the activity permission first, then
     * location, then the beacon dialog. When both are already held, location is still requested
     * and the dialog is shown.
     */
    public void requestPermissions() {
        IntroView view = getView();

        Fragment fragment = null;
        FragmentActivity activity = null;

        if (view instanceof Fragment) {
            fragment = (Fragment) view;

            activity = fragment.getActivity();
        }

        if (fragment == null || activity == null) {
            return;
        }

        // Both permissions granted: request the location permission and show the dialog
        if (firstPermission.hasLocationPermission() && thirdPermission.isGranted()) {
            firstPermission.requestPermission(fragment);
            showPermissionDialog(activity);
        } else if (!thirdPermission.isGranted()) {
            thirdPermission.request(fragment);
        } else if (!firstPermission.hasLocationPermission()) {
            // Request the location permission
            firstPermission.requestPermission(fragment);
        }
    }

    /**
     * Every result is offered to all three helpers in turn. A true from the background helper
     * moves to the next page. A true for location shows the dialog once the activity permission is
     * held, and asks for it otherwise. A true for the activity permission shows the dialog once
     * location is held, and asks for location otherwise.
     */
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        IntroView view = getView();

        Fragment fragment = null;
        FragmentActivity activity = null;

        if (view instanceof Fragment) {
            fragment = (Fragment) view;

            activity = fragment.getActivity();
        }

        if (fragment == null || activity == null) {
            return;
        }

        // Check if the request code is for the second location permission
        Boolean result = secondPermission.onRequestPermissionsResult(fragment, requestCode, grantResults);

        if (result != null && result) {
            postNextEvent();
        }

        result = firstPermission.onRequestPermissionsResult(fragment, requestCode, grantResults);

        if (result != null && result) {
            // Show the dialog once the third permission is granted as well
            if (thirdPermission.isGranted()) {
                // Skip the dialog when only the background location permission was requested
                if (permissions.length != 1 || !Arrays.asList(permissions).contains("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                    showPermissionDialog(activity);
                }
            } else {
                thirdPermission.request(fragment);
            }
        }

        result = thirdPermission.onRequestPermissionsResult(requestCode, grantResults);

        if (result != null && result) {
            // Show the dialog once the location permission is granted too
            if (firstPermission.hasLocationPermission()) {
                showPermissionDialog(activity);

            } else {
                // Request the location permission
                firstPermission.requestPermission(fragment);
            }
        }
    }

    /**
     * Only asks the view to show the last index; currentIndex itself is not changed here.
     */
    void skipToLastPage() {
        IntroView view = getView();

        if (view == null) {
            return;
        }

        if (visiblePages == null) {
            return;
        }

        view.showPage(getLastIndex());
    }

    private void postNextEvent() {
        EventBus.post(new NavigationEvent(false));
    }

    /**
     * Any confirmation, whatever dialogShown is, posts a normal navigation event, so the pages are
     * filtered again and the flow moves on.
     */
    private void onDialogConfirmed(boolean dialogShown) {
        postNextEvent();
    }

    void advance() {
        goToPage(visiblePages);
    }

    /**
     * The index saved here is read back in restoreState during the fragment's onCreate.
     */
    public void saveState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        savedInstanceState.putSerializable(ARG_POSITION, currentIndex);
    }

    void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        currentIndex = savedInstanceState.getInt(ARG_POSITION, 0);
    }

    void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }
}
