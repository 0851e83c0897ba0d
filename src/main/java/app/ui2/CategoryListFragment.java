package app.ui2;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.squareup.otto.Subscribe;

import app.adapter2.AttendeeCursorAdapter;
import app.adapter2.PersonRowAdapter;

import analytics.Nav;
import analytics.ObserverGroup;

import app.config2.AccessibilityStrings;
import app.config2.AppConfig;

import app.content.Attendee;
import app.content.AttendeeCategory;

import app.favorites.AttendeeFavoriteDao;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsTwo;
import app.resources.StringIds;

import app.screens.AttendeeListScreenView;
import app.screens.ScreenTracker;

import app.sync.AttendeeSyncManager;
import app.sync.RestrictionChecker;

import app.util.ActionRouter;
import app.util.AppUtils;
import app.util.NumberUtil;

/**
 * Shows either a list of attendee categories or the attendees of one category; a
 * selectedCategorySerial of -1 means no category is chosen.
 */
public class CategoryListFragment extends BaseAdListFragment {
    private AttendeeCursorAdapter sessionAdapter;
    private PersonRowAdapter categoryAdapter;
    /**
     * Kept across recreation through the "SAVE_CATEGORY_SERIAL" entry saved in m2 and read back in
     * onViewCreated.
     */
    private long selectedCategorySerial = -1L;
    private boolean headerAdded;
    private TextView headerCountView;

    /**
     * @return the category value from the nav or -1
     */
    private long getCategorySerialArg() {
        // Returns the category only when the nav carries one that parses as a long; a null nav, a
        // missing value or an unparsable string all give -1.
        final Nav nav = getNavigationTarget();

        if (nav != null) {
            Long value = NumberUtil.parseLongOrDefault(nav.getCategory(), null);
            if (value != null) {
                return value;
            }
        }

        return -1;
    }

    private void initSessionAdapter() {
        final ListView list = getListView();

        // create a new list adapter
        sessionAdapter = new AttendeeCursorAdapter(getActivity(), CategoryListFragment::onSessionClick);

        // With no category selected, fast scroll is always on; with one selected, it is turned off
        // only for a non-null name of 0 or 1 characters.
        if (selectedCategorySerial != -1) {
            // enable or disable fast-scroller
            final String category = new AttendeeCategory(selectedCategorySerial).name();
            // require at least 2 characters to enable fast-scroll
            if (category == null || category.length() > 1) {
                list.setFastScrollEnabled(true);
            } else {
                list.setFastScrollEnabled(false);
            }
        } else {
            list.setFastScrollEnabled(true);
        }

        // The sessionAdapter and categoryAdapter share one concatAdapter, and onLoadFinished
        // empties the adapter not in use, so only one list fills the view at a time.
        concatAdapter.addAdapter(sessionAdapter);
    }

    private void initCategoryAdapter() {
        categoryAdapter = new PersonRowAdapter(getActivity(), this::onCategoryClick);

        concatAdapter.addAdapter(categoryAdapter);
    }

    /**
     * Add header view
     */
    private void addHeaderView2() {
        final String uri = AppConfig.getFavoritesAttendeesDeepLink();
        final boolean show = AppUtils.isNotEmpty(uri);

        // setUpViews can run many times, so headerAdded keeps the header from being added twice;
        // it is only added when a favourites deep link is configured.
        if (!headerAdded && show) {
            headerAdded = true;

            // add a header view
            final View header = LayoutInflater.from(requireContext()).
                    inflate(ResourceIds.attendeeLinkHeader, null);
            // set the text
            ((TextView) header.findViewById(ResourceIds2.headerTitle)).setText(
                    AccessibilityStrings.attendeeDeepLinkTitle());
            // and cache value
            headerCountView = header.findViewById(ResourceIds2.headerCount);
            // The count is filled in as soon as the view is cached; onFavoriteChange refreshes it
            // after that.
            updateHeaderCount();
            // add the view to the list
            getListView().addHeaderView(header);
            // handle click to load the attendees
            header.setOnClickListener((v) -> onHeaderLinkClick(uri, v));
        }
    }

    /**
     * Called when login is completed
     *
     * @param loggedIn true if the login was successful
     */
    private void onLoginResult(Boolean loggedIn) {
        // A null result is treated as a failed login.
        if (loggedIn != null && loggedIn) {
            setUpViews();
        }
    }

    /**
     * Called when the category list is clicked
     *
     * @param view the clicked view
     */
    private void onCategoryClick(@NonNull View view) {
        // The row tag must be a Long or the cast throws; ids of 0 or less are ignored.
        final long id = (Long) view.getTag();
        if (id > 0) {
            selectedCategorySerial = id;

            setUpViews();
        }
    }

    /**
     * Called when an attendee list item is clicked
     *
     * @param view the clicked view
     */
    private static void onSessionClick(@NonNull View view) {
        final long id = (Long) view.getTag();
        if (id > 0) {
            ActionRouter.refresh(new Attendee(id));
        }
    }

    /**
     * Called when the header deep link button is clicked
     *
     * @param uri  the url to use
     * @param view the clicked view
     */
    private static void onHeaderLinkClick(String uri, View view) {
        ActionRouter.routeDefault(new Nav(Uri.parse(uri)));
    }

    /**
     * Called when something changes and we need to refresh the UI
     */
    private void refreshAfterChange() {
        // The empty state is shown first so the screen is never left blank while setUpViews
        // decides again what to load.
        final View listParent = getView();
        if (listParent != null) {
            showEmptyState(listParent);
        }

        // re-attempt loading on login
        setUpViews();
    }

    /**
     * Refresh the header count view
     */
    private void updateHeaderCount() {
        if (headerCountView != null) {
            headerCountView.setText(
                            String.valueOf(new AttendeeFavoriteDao().countSerials()));
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Loader 0 is the category list and loader 1 is the attendees of selectedCategorySerial;
        // these ids match onCreateLoader and loadSelectedList.
        switch (loader.getId()) {
            case 0:
                if (categoryAdapter != null) {
                    categoryAdapter.swapCursor(null);
                    concatAdapter.notifyDataSetChanged();
                }
                break;
            case 1:
                if (sessionAdapter != null) {
                    sessionAdapter.swapCursor(null);
                    concatAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        final Nav nav = getNavigationTarget();
        int topFilter;
        // A negative top filter from the nav means no filter, and null is passed to both queries;
        // for example -1 gives null and 3 gives "3".
        final String top = nav != null && (topFilter = nav.getTopFilter()) > -1 ?
                Integer.toString(topFilter) : null;

        switch (id) {
            case 0:
                return AttendeeCategory.queryCategories(getActivity(), top);
            case 1:
                return Attendee.queryAttendeesInCategory(getActivity(), selectedCategorySerial, top);
        }

        return null;
    }

    @Override
    protected View.OnClickListener getEmptyActionListener() {
        final AttendeeSyncManager sm = AttendeeSyncManager.getInstance();

        // The checks run in the same order as getEmptyActionText and showEmptyAction, so the
        // button label and the click handler always agree.
        if (!sm.hasSyncToken()) {
            return this::onLoginClick;
        } else if (sm.requiresLoginSync()) {
            return this::onLoginButtonClick;
        } else if (!sm.isAttendeeListVisible()) {
            return CategoryListFragment::onSettingsClick;
        }

        return super.getEmptyActionListener();
    }

    @Override
    protected String getEmptyActionText() {
        final AttendeeSyncManager sm = AttendeeSyncManager.getInstance();

        if (!sm.hasSyncToken()) {
            return getString(StringIds.attendeeLogin);
        } else if (sm.requiresLoginSync()) {
            return getString(StringIds.attendeeSync);
        } else if (!sm.isAttendeeListVisible()) {
            return getString(StringIds.attendeeSettings);
        }

        return super.getEmptyActionText();
    }

    @Override
    public Drawable getEmptyIcon() {
        final AttendeeSyncManager sm = AttendeeSyncManager.getInstance();

        // The icon is hidden only when a sync token exists and the list is visible, which covers
        // the data-is-empty cases.
        if (sm.hasSyncToken() && sm.isAttendeeListVisible()) {
            return null;
        }

        return ContextCompat.getDrawable(requireContext(),
                ResourceIdsTwo.emptyAttendees);
    }

    @Override
    public String getEmptyTitle() {
        final AttendeeSyncManager sync = AttendeeSyncManager.getInstance();

        // Each branch picks the first blocking state in the same order as getEmptyDescription; the
        // restriction check only affects the title and description, not the action.
        if (!sync.hasSyncToken()) {
            return AccessibilityStrings.attendeeLoginButtonTitle();
        } else if (sync.requiresLoginSync()) {
            return AccessibilityStrings.attendeeListNoBadge();
        } else if (!RestrictionChecker.getInstance().
                isFeatureAllowed(RestrictionChecker.Feature.attendee_list)) {
            return AccessibilityStrings.noPermissionAttendeeList();
        } else if (!sync.isAttendeeListVisible()) {
            return AccessibilityStrings.attendeesPermissionViewSubtitle();
        } else if (!sync.hasLoggedIn()) {
            return null;
        }

        // The message depends on whether the empty list was the category list or a single
        // category.
        return getString(selectedCategorySerial == -1 ?
                StringIds.emptyCategories : StringIds.emptyCategory);
    }

    @Override
    public String getEmptyDescription() {
        final AttendeeSyncManager sync = AttendeeSyncManager.getInstance();

        if (!sync.hasSyncToken()) {
            return AccessibilityStrings.emptyViewNoResultsTitle();
        } else if (sync.requiresLoginSync()) {
            return AccessibilityStrings.emptyViewNoResultsTitle();
        } else if (!RestrictionChecker.getInstance().
                isFeatureAllowed(RestrictionChecker.Feature.attendee_list)) {
            return AccessibilityStrings.emptyViewNoResultsTitle();
        } else if (!sync.isAttendeeListVisible()) {
            return AccessibilityStrings.emptyViewNoResultsTitle();
        } else if (!sync.hasLoggedIn()) {
            return null;
        }

        return AccessibilityStrings.emptyViewNoResultsTitle();
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor c) {
        // Each load clears the other adapter's cursor so both lists never show together.
        switch (loader.getId()) {
            case 0:
                categoryAdapter.swapCursor(c);
                sessionAdapter.swapCursor(null);
                concatAdapter.notifyDataSetChanged();
                break;
            case 1:
                sessionAdapter.swapCursor(c);
                categoryAdapter.swapCursor(null);
                concatAdapter.notifyDataSetChanged();
                break;
        }

        // show list
        setListVisible(true);

        super.onLoadFinished(loader, c);
    }

    @Override
    protected boolean showEmptyAction() {
        final AttendeeSyncManager sync = AttendeeSyncManager.getInstance();
        return !sync.hasSyncToken() || sync.requiresLoginSync() || !sync.isAttendeeListVisible();
    }

    @Override
    public void onDestroyView() {
        // The header view goes away with the list, so it is marked as not added, letting a later
        // setUpViews inflate a new one.
        headerAdded = false;
        headerCountView = null;

        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // handle back from the attendee list on multi-category accounts
        if (selectedCategorySerial > -1 && getCategorySerialArg() == -1L) {
            selectedCategorySerial = -1;
            // load up the category list
            loadSelectedList();
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

        // make sure we page track
        onPageShown();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // save the selected category
        outState.putLong("SAVE_CATEGORY_SERIAL", selectedCategorySerial);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // check for saved states
        if (savedInstanceState != null) {
            // Restored before super.onViewCreated, which may call setUpViews and use the saved
            // category.
            selectedCategorySerial = savedInstanceState.getLong("SAVE_CATEGORY_SERIAL", -1);
        }

        // view is now ready
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Loads the category list or the attendees of the selected category
     */
    protected void loadSelectedList() {
        // check if we should show a category list
        final boolean categoryList = selectedCategorySerial == -1 &&
                AttendeeCategory.hasMultipleCategories(getContext());

        if (categoryList) {
            // set the title
            setActivityTitle(getTitle());

            // load the category list
            LoaderManager.getInstance(this).
                    initLoader(0, null, this);

        } else {
            // set the title to the category name
            setActivityTitle(new AttendeeCategory(selectedCategorySerial).name());

            // load only the attendees for this category
            LoaderManager.getInstance(this).
                    restartLoader(1, null, this);
        }
    }

    /**
     * Set the title
     *
     * @param title the title to set
     */
    protected void setActivityTitle(CharSequence title) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    /**
     * Log the page view event
     */
    protected void onPageShown() {
        final FrameLayout empty = getEmptyView();
        // A visible empty view means the last setup found nothing to show, so it is retried
        // whenever the page is shown again.
        if (empty != null && empty.getVisibility() == View.VISIBLE) {
            refreshAfterChange();
        }

        // track the screen view
        if (getNavigation() != null && getContext() != null) {
            ScreenTracker.trackScreenViewAsync(new AttendeeListScreenView(getNavigation()));
        }
    }

    @Override
    protected void setUpViews() {
        // default
        super.setUpViews();

        // check the sync state
        final AttendeeSyncManager sync = AttendeeSyncManager.getInstance();
        final boolean allowed = sync.hasSyncToken() && sync.isAttendeeListVisible();
        // Loading stops here unless the user has a sync token, the list is visible and the user
        // has logged in; otherwise the empty state is shown.
        if (!allowed || !sync.hasLoggedIn()) {
            showEmptyNoData();
            return;
        }

        // check the arguments
        final long categorySerial = getCategorySerialArg();
        // A nav category overrides any selection that was restored or clicked.
        if (categorySerial != -1) {
            selectedCategorySerial = categorySerial;
        }
        // create the list adapter
        initSessionAdapter();
        // create the category list adapter
        initCategoryAdapter();
        // use the cursor loader to show a list of categories
        // or the attendee list if there are no categories
        loadSelectedList();
        // add the deep link view
        addHeaderView2();
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    /**
     * Called from the attendee login button
     *
     * @param view the button view
     */
    private void onLoginClick(@NonNull View view) {
        AttendeeSyncManager.getInstance().
                startLogin(getActivity(), null);
    }

    /**
     * Called from the sync button
     *
     * @param view the clicked view
     */
    private void onLoginButtonClick(@NonNull View view) {
        AttendeeSyncManager.getInstance().
                requestLogin(getActivity(), this::onLoginResult);
    }

    /**
     * Send user to attendee settings
     *
     * @param view the clicked view
     */
    private static void onSettingsClick(@NonNull View view) {
        ActionRouter.routeDefault(new Nav("/settings"));
    }

    @Subscribe
    public void onAttendeeDbReady(
            @SuppressWarnings("unused") AttendeeSyncManager.PendingSyncEvent event) {
        // prepare for a cursor change
        refreshAfterChange();
    }

    @Subscribe
    public void onAttendeeLogin(
            @SuppressWarnings("unused") AttendeeSyncManager.UserLoggedInEvent evt) {
        // prepare for a cursor change
        refreshAfterChange();
    }

    @Subscribe
    public void onFavoriteChange(@NonNull ObserverGroup change) {
        // any change on this group
        updateHeaderCount();
    }
}
