/*
 * Runs one search across several result sections and shows them in a single merged list. Loader
 * ids encode the section: 100 plus an index for each event group, 200 for venues, 300 plus an
 * index for each index-type group, and 400 for attendees. createSearchLoader, onLoadFinished and
 * onLoaderReset decode ids with the same branches, and their order matters because 400 also
 * satisfies the entity test. runSearch iterates the type arrays and adapters that bindAdapter
 * fills, so it relies on bindAdapter having run. Each finished load relabels its section header
 * with the row count and posts an analytics event, and registration changes from the event bus
 * redraw the event sections.
 */
package app.ui2;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.core.model.ProductCore;

import app.adapter2.AttendeeCursorAdapter;
import app.adapter2.EventAdapter2;
import app.adapter2.IndexWithSubtitlesAdapter;
import app.adapter2.VenueCursorAdapter;

import app.config2.AccessibilityStrings;
import app.config2.AppConfig;

import app.content.Attendee;
import app.content.Event;
import app.content.EventType;
import app.content.SearchQueries;

import app.session2.ScreenView;

import app.sync.AttendeeSyncManager;
import app.sync.StatusHolder;

import app.util.SqlCursorLoader;

import app.account.Account;

import com.squareup.otto.Subscribe;

import app.merge.MergeListAdapter;

import app.bus.EventBus;

import app.search.analytics.SearchAnalyticsEvent;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsFragment extends BaseSearchFragment {
    /**
     * Header names of the index-type sections; the array position plus 300 is the loader id.
     */
    protected String[] entityTypes;
    /**
     * Header names of the event sections; the array position plus 100 is the loader id.
     */
    private String[] sessionTypes;

    private AttendeeCursorAdapter attendeeView;
    protected VenueCursorAdapter venueView = null;
    private List<EventAdapter2> sessionViews = null;
    protected List<IndexWithSubtitlesAdapter> entityViews;
    /**
     * Stored both in the field and in the arguments by newInstance, so onViewCreated can restore
     * it after the fragment is recreated.
     */
    private Long categorySerial = -1L;
    private static final String ARG_CATEGORY_SERIAL = "categorySerial";

    public static SearchResultsFragment newInstance(long categorySerial) {
        SearchResultsFragment fragment = new SearchResultsFragment();
        fragment.categorySerial = categorySerial;
        Bundle args = new Bundle();
        args.putLong(ARG_CATEGORY_SERIAL, categorySerial);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // A missing argument keeps the current field value as the default.
        if (args != null)
            categorySerial = args.getLong(ARG_CATEGORY_SERIAL, categorySerial);
    }

    @Override
    protected int getMinQueryLength() {
        return AppConfig.getSearchMinChar();
    }

    @Subscribe
    public void onSearchTextAvailable(SearchQuery event) {
        onSearchQueryChanged(event);
    }

    @Override
    protected SqlCursorLoader createSearchLoader(int id, String searchText) {
        // empty string forces database to return nothing
        if (TextUtils.isEmpty(searchText))
            return SqlCursorLoader.create(getContext());

        String sessionTypeKey = null;
        String entityTypeKey  = null;
        String[] entityCategories = null;

        // sessions
        if (id >= 100 && id < 200) {
            // Ids 100 to 199 map to sessionTypes by index, e.g. id 102 is the third group; with
            // category display off the key stays null and the search is not limited to a group.
            if (AppConfig.isSearchShowEventCategory())
                sessionTypeKey = sessionTypes[id - 100];

            return SearchQueries.searchEvents(getActivity(), searchText,
                    categorySerial, sessionTypeKey, null);
        }

        // venues
        else if (id == 200) {
            return SearchQueries.searchVenues(getActivity(), "", "", searchText);
        }

        // attendees
        else if (id == 400) {
            return Attendee.searchAttendees(getContext(), searchText, null);
        }

        // entities
        else if (id >= 300) {
            // Reached only after id 400 is handled, since attendees also satisfy id >= 300; e.g.
            // id 301 maps to entityTypes[1].
            if (AppConfig.isSearchShowEventTypeCategory())
                entityTypeKey = entityTypes[id - 300];

            // Categories are chosen in two steps: without a sync token the configured
            // non-logged-in list is used, and a stored account value then replaces it with a
            // one-element array.
            if (!AttendeeSyncManager.getInstance().hasSyncToken()) {
                entityCategories = AppConfig.getExcludedIndexDisplayTypesNonLoggedIn();
            }

            Account account = new Account();
            if (account.hasValue()) {
                entityCategories = new String[]{account.getValue()};
            }

            return SearchQueries.searchEventTypes(getActivity(), searchText, categorySerial, entityTypeKey, entityCategories, null);
        }

        // Ids outside the handled ranges, such as 50 or 250, get null.
        return null;
    }

    @Override
    protected void bindAdapter(MergeListAdapter itemList) {
        // Adapters are appended to the merged list in this order: events, index entries, venues,
        // attendees.
        if (AppConfig.isEventSearchEnabled()) {
            addSessionItems(itemList);
        }

        if (AppConfig.isIndexSearchEnabled()) {
            addEntityItems(itemList);
        }

        if (AppConfig.isVenueSearchEnabled()) {
            addVenueItem(itemList);
        }
        // Attendees need both the config switch and a logged-in user; otherwise attendeeView is
        // not created here.
        if (shouldShowAttendees()) {
            addAttendeeItem(itemList);
        }
    }

    /**
     * Called when a previously created loader has finished its load.
     * <p>
     * <b>*Part of the {@link androidx.loader.app.LoaderManager.LoaderCallbacks} API</b>
     */
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor mCursor) {
        // Results are ignored unless isAdded() holds.
        if (!isAdded()) return;

        // bail if no results were returned
        if (mCursor == null)
            return;

        // The id selects which section receives the cursor, using the same ranges as
        // createSearchLoader.
        int loaderId = cursorLoader.getId();

        // sessions
        if (loaderId >= 100 && loaderId < 200) {
            // For example loader 101 fills sessionViews[1], and its header combines
            // sessionTypes[1] with the row count.
            int index = loaderId - 100;
            sessionViews.get(index).setDetailsHeaderText(buildFilterTitle(
                    mCursor.getCount(), sessionTypes[index]));
            // Each new result set starts collapsed.
            sessionViews.get(index).setExpanded(false);
            sessionViews.get(index).swapCursor(mCursor);

            // notify the listener that this search is complete
            postSearchEvent("session", mCursor.getCount());
        }

        // venues
        else if (loaderId == 200) {
            venueView.setFilter(buildFilterTitle(
                    mCursor.getCount(), AccessibilityStrings.searchVenueHeaderM()));
            venueView.setExpanded(false);
            venueView.swapCursor(mCursor);

            // notify the listener that this search is complete
            postSearchEvent("venue", mCursor.getCount());
        }

        // Attendees
        else if (loaderId == 400) {
            attendeeView.setSectionKey(buildFilterTitle(
                    mCursor.getCount(), AccessibilityStrings.attendeeSearchHeader()));
            attendeeView.swapCursor(mCursor);
            // notify the listener that this search is complete
            postSearchEvent("attendee", mCursor.getCount());
        }

        // entities
        else if (loaderId >= 300) {
            // Index-group headers are not grouped, and each header shows the group name with its
            // row count.
            int index = loaderId - 300;
            entityViews.get(index).setGroupByHeader(false);
            entityViews.get(index).setHeaderText(buildFilterTitle(
                    mCursor.getCount(), entityTypes[index]));
            entityViews.get(index).setExpanded(false);
            entityViews.get(index).swapCursor(mCursor);

            // notify the listener that this search is complete
            postSearchEvent("entity", mCursor.getCount());
        }
    }

    @Override
    protected void runSearch(Bundle args) {
        // One loader per event group and per index group, all with the same args; restarting an id
        // replaces the results of any earlier query under it.
        if (AppConfig.isEventSearchEnabled()) {
            for (int ii = 0; ii < sessionTypes.length; ii++) {
                LoaderManager.getInstance(this).restartLoader(100 + ii, args,
                        this);
            }
        }

        if (AppConfig.isVenueSearchEnabled()){
            LoaderManager.getInstance(this).restartLoader(200, args, this);
        }

        if (AppConfig.isIndexSearchEnabled()) {
            for (int ii = 0; ii < entityTypes.length; ii++) {
                LoaderManager.getInstance(this).restartLoader(300 + ii, args,
                        this);
            }
        }

        // attendeeView is null when bindAdapter did not add the attendee section, e.g. if the user
        // logged in after binding, and then loader 400 is not started.
        if (shouldShowAttendees() && attendeeView != null){
            LoaderManager.getInstance(this).restartLoader(400, args, this);
        }

    }

    private void addAttendeeItem(MergeListAdapter itemList){
        attendeeView = new AttendeeCursorAdapter(getActivity());
        itemList.addAdapter(attendeeView);
    }
    protected void addEntityItems(MergeListAdapter itemList) {
        // With category display off, or when no group names exist, a single section with the
        // default header is used, so entityTypes always has at least one entry afterwards.
        if (AppConfig.isSearchShowEventTypeCategory())
            entityTypes = EventType.getGroupNames();
        else
            entityTypes = null;

        if (entityTypes == null || entityTypes.length == 0)
            entityTypes = new String[]{AccessibilityStrings.searchIndexHeaderM()};

        // List positions match entityTypes positions and loader id minus 300.
        entityViews = new ArrayList<>(entityTypes.length);

        for (int ii = 0; ii < entityTypes.length; ii++) {
            IndexWithSubtitlesAdapter adapter = new IndexWithSubtitlesAdapter
                    (getActivity(), true);
            adapter.setIndexEnabled(false);
            entityViews.add(adapter);

            itemList.addAdapter(adapter);
        }
    }

    protected void addVenueItem(MergeListAdapter itemList) {
        venueView = new VenueCursorAdapter(this);
        venueView.setIndexEnabled(false);
        itemList.addAdapter(venueView);
    }

    private void addSessionItems(MergeListAdapter itemList) {
        if (AppConfig.isSearchShowEventCategory()) {
            // Same rule as the index groups: at least one event section always exists after this.
            sessionTypes = Event.getGroupNames(getActivity());
        }else{
            sessionTypes = null;
        }

        if (sessionTypes == null || sessionTypes.length == 0)
            sessionTypes = new String[]{AccessibilityStrings.searchEventHeaderM()};

        // init the sessionViews list for each section
        sessionViews = new ArrayList<>(sessionTypes.length);

        // now create a sections adapter for each session type
        for (int ii = 0; ii < sessionTypes.length; ii++) {
            // Each event group gets its own schedule cell adapter, with openSession passed as its
            // callback.
            EventAdapter2 schedAdapter = ProductCore.getInstance().createScheduleCell(getActivity(), null,
                    SearchResultsFragment::openSession);
            schedAdapter.setUseCompactDates(true);
            schedAdapter.setShowDetailsHeader(true);
            schedAdapter.setIndexEnabled(false);

            sessionViews.add(schedAdapter);
            itemList.addAdapter(schedAdapter);
        }
    }

    /**
     * Called when a previously created loader is being reset, and thus making
     * its data unavailable.
     * <p>
     * <b>*Part of the {@link androidx.loader.app.LoaderManager.LoaderCallbacks} API</b>
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Releases the matching section's cursor using the same id ranges as onLoadFinished.
        int loaderId = cursorLoader.getId();

        // sessions
        if (loaderId >= 100 && loaderId < 200) {
            EventAdapter2 view =
                    sessionViews.get(loaderId - 100);

            if (view != null) {
                view.swapCursor(null);
            }
        }

        // venues
        else if (loaderId == 200) {
            if (venueView != null) {
                venueView.swapCursor(null);
            }
        }
        else if (loaderId == 400) {
            if (attendeeView != null) {
                attendeeView.swapCursor(null);
            }
        }

        // entities
        else if (loaderId >= 300) {
            IndexWithSubtitlesAdapter view =
                    entityViews.get(loaderId - 300);

            if (view != null) {
                view.swapCursor(null);
            }
        }
    }

    protected void postSearchEvent(String type, final int count) {
        // Only queries strictly longer than the minimum are tracked, e.g. with a minimum of 3 a
        // three-character query posts nothing.
        if (searchText.length() > getMinQueryLength()) {
            // passThrough is handed to the tracker and returns the event unchanged.
            ProductCore.getInstance().getComponent(ScreenView.class).getEventTracker()
                            .trackEvent(new SearchAnalyticsEvent(searchText,type,count),
                                    SearchResultsFragment::passThrough
                            );

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so query and registration events reach this fragment only
        // between onStart and onStop.
        EventBus.register(this);
    }

    @Override
    public void onStop() {
        EventBus.unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onRegistrationStateChanged(StatusHolder userSyncState) {
        // Only the event sections are redrawn when the registration state changes.
        if (sessionViews != null && !sessionViews.isEmpty()) {
            for (BaseAdapter v : sessionViews) {
                v.notifyDataSetChanged();
            }
        }
    }

    private static SearchAnalyticsEvent passThrough(SearchAnalyticsEvent event) {
        return event;
    }

    private static void openSession(View view) {
        // The event id is read from the tapped view's tag, and an Event with that id is published
        // as a change.
        long itemIdFromTag = EventAdapter2.getItemIdFromTag(view);
        (new Event(itemIdFromTag)).publishChange();
    }

    private boolean shouldShowAttendees(){
        // Login state is read on every call, so the result can differ between bindAdapter and
        // runSearch.
        return AppConfig.isAttendeeSearchEnabled() && AttendeeSyncManager.getInstance().hasLoggedIn();
    }
}
