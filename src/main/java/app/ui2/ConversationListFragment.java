/*
 * Shows events, event types, venues and, when attendees may be shown, attendees, each from its own
 * cursor loader filtered by the optional "type" argument. The adapters are concatenated into one
 * MergeListAdapter that setUpViews builds once. Loader ids are single bits, and loaderMask records
 * which started loaders have not yet delivered. Only when the mask reaches zero is the merged list
 * shown and the empty state set from whether any loader returned rows. initLoader reruns on resume
 * and on favourite-note changes.
 */
package app.ui2;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;

import app.adapter2.AttendeeCursorAdapter;
import app.merge.MergeListAdapter;
import app.adapter2.EventAdapter2;
import app.adapter2.IndexWithSubtitlesAdapter;
import app.adapter2.VenueCursorAdapter;
import app.config2.AccessibilityStrings;
import app.config2.AppConfig;
import app.content.Event;
import app.favorites.FavoriteNotes;
import app.sync.AttendeeSyncManager;
import app.sync.StatusHolder;
import app.util.ActionRouter;
import app.util.SqlCursorLoader;

import analytics.ObserverGroup;

import com.pritelor.core.model.ProductCore;

import com.squareup.otto.Subscribe;

import androidx.loader.content.Loader;

public class ConversationListFragment extends EmptyStateFragment2 {

    private EventAdapter2 rootAdapter;
    private IndexWithSubtitlesAdapter secondaryAdapter;
    private VenueCursorAdapter tertiaryAdapter;
    private AttendeeCursorAdapter footerAdapter;

    /**
     * Filter passed to every loader. setUpViews replaces it from the "type" argument, which leaves
     * it null when that key is absent.
     */
    private String[] types = new String[0];

    /**
     * Bits of the loaders started by initLoader that have not yet delivered.
     */
    private int loaderMask;
    /**
     * Set once any loader since the last initLoader has returned at least one row.
     */
    private boolean hasResults;

    private LoaderManager loaderManager;
    /**
     * Creates the attendee adapter at most once and adds it to concatAdapter after the event, type
     * and venue sections.
     */
    private void ensureFooter() {
        if (footerAdapter == null) {
            footerAdapter = new AttendeeCursorAdapter(getActivity());
            footerAdapter.setSectionKey(AccessibilityStrings.attendeeListAttendeesTitle());
            concatAdapter.addAdapter(footerAdapter);
        }
    }

    /**
     * Distinct powers of two, so each loader owns one bit of loaderMask; they also serve as the
     * loader ids.
     */
    private static final int LOADER_EVENT = 1;
    private static final int LOADER_TYPE = 2;
    private static final int LOADER_VENUE = 4;
    private static final int LOADER_FOOTER = 8;

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        switch (i) {
            case LOADER_EVENT:
                return FavoriteNotes.getEventLoader(getActivity(), types);
            case LOADER_TYPE:
                return FavoriteNotes.getEventTypeLoader(getActivity(), types);
            case LOADER_VENUE:
                return FavoriteNotes.getVenueLoader(getActivity(), types);
            case LOADER_FOOTER:
                return FavoriteNotes.getAttendeeLoader(getActivity(), types);
        }
        // Any other id gets a plain SqlCursorLoader.
        return SqlCursorLoader.create(getContext());
    }

    @Override
    protected SqlCursorLoader createLoader() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained once in onCreate so initLoader can use it from resume and from bus events.
        loaderManager = LoaderManager.getInstance(this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_EVENT:
                rootAdapter.swapCursor(cursor);
                // Clearing the bit leaves it clear on any later delivery for the same loader.
                loaderMask = loaderMask & ~LOADER_EVENT;
                break;

            case LOADER_TYPE:
                secondaryAdapter.swapCursor(cursor);
                loaderMask = loaderMask & ~LOADER_TYPE;
                break;

            case LOADER_VENUE:
                tertiaryAdapter.swapCursor(cursor);
                loaderMask = loaderMask & ~LOADER_VENUE;
                break;

            case LOADER_FOOTER:
                // The footer adapter is added here if it was not created at setup.
                ensureFooter();
                if (footerAdapter != null) {
                    footerAdapter.swapCursor(cursor);
                    loaderMask = loaderMask & ~LOADER_FOOTER;
                }
                break;
        }
        // Rows from any loader set hasResults, which stays set until the next initLoader. For
        // example, with the footer the mask starts at 15; after the event and venue loaders
        // deliver it is 15 & ~1 & ~4 = 10, and the list appears only once the type and footer
        // loaders bring it to 0.
        hasResults |= cursor != null && cursor.getCount() > 0;
        if (loaderMask == 0) {
            setListAdapter(concatAdapter);
            setListShown(true);

            updateEmptyState(hasResults);
        }
    }

    @Override
    public void setUpViews() {
        // The adapters are built only on the first call; later calls only restart loading.
        if (concatAdapter == null) {
            // determine if we need to pre-filter based on types
            Bundle args = getArguments();
            if (args != null) {
                types = args.getStringArray("type");
            }

            concatAdapter = new MergeListAdapter();

            // Tapping an event row routes to that event.
            rootAdapter = ProductCore.getInstance().createDetailCell(getActivity(), null, view -> postItemSelected(view));
            rootAdapter.setGroupByTime(true);
            rootAdapter.setUseCompactDates(false);
            rootAdapter.setUseAlternateLayout(true);
            concatAdapter.addAdapter(rootAdapter);

            secondaryAdapter = new IndexWithSubtitlesAdapter(getActivity(), true);
            // Header mode comes from configuration: either one fixed default header, or automatic
            // and tier headers as each setting allows.
            if (AppConfig.isFavNotesIndexUseDefaultHeader()) {
                secondaryAdapter.setGroupByHeader(false);
                secondaryAdapter.setHeaderText(AccessibilityStrings.searchIndexHeaderM());
            } else {
                secondaryAdapter.setGroupByHeader(AppConfig.isFavoritesIndexShowAutoHeader());
                secondaryAdapter.setShowSectionHeaders(AppConfig.isFavoritesIndexShowTierHeader());
            }

            concatAdapter.addAdapter(secondaryAdapter);

            tertiaryAdapter = new VenueCursorAdapter(this);
            tertiaryAdapter.setFilter(AccessibilityStrings.searchVenueHeaderM());
            concatAdapter.addAdapter(tertiaryAdapter);

            if (shouldShowAds()) {
                ensureFooter();
            }

            setListAdapter(concatAdapter);
            // The list stays hidden until every started loader has delivered.
            setListShown(false);
        }

        // initialize the loader
        initLoader();
    }

    private static void postItemSelected(View view) {
        long eid = EventAdapter2.getItemIdFromTag(view);
        ActionRouter.refresh(new Event(eid));
    }

    @Override
    protected void initLoader() {
        // Resetting the mask and the flag lets a reload gather its results afresh. If the fragment
        // is not added, no loader starts and the mask stays 0.
        hasResults = false;
        loaderMask = 0;

        // initialize all the loaders
        if (isAdded()) {
            // Each bit is set before its initLoader call, because LoaderManager can deliver
            // existing data inside that call and onLoadFinished must find the bit in order to
            // clear it.
            loaderMask = loaderMask | LOADER_EVENT;
            loaderManager.initLoader(LOADER_EVENT, null, this);

            loaderMask = loaderMask | LOADER_TYPE;
            loaderManager.initLoader(LOADER_TYPE, null, this);

            loaderMask = loaderMask | LOADER_VENUE;
            loaderManager.initLoader(LOADER_VENUE, null, this);

            // The footer loader only starts while attendees can be shown; a missing footer
            // adapter is added when its results arrive.
            if (shouldShowAds()) {
                loaderMask = loaderMask | LOADER_FOOTER;
                loaderManager.initLoader(LOADER_FOOTER, null, this);
            }
        }
    }

    /**
     * True only when attendee sync has finished and the attendee list is visible; it decides
     * whether the footer section and its loader are used.
     */
    public boolean shouldShowAds() {
        AttendeeSyncManager attendees = AttendeeSyncManager.getInstance();
        return attendees.isFullySynced() && attendees.isAttendeeListVisible();
    }

    @Override
    public void onResume() {
        super.onResume();

        // refresh
        if (concatAdapter != null) {
            initLoader();
        }
    }

    @Subscribe
    public void onNoteChanged(FavoriteNotes.FavoritesChangedEvent evt) {
        initLoader();
    }

    @Subscribe
    public void onRegistrationStateChanged(StatusHolder evt) {
        // Only redraws the event rows from their current cursor; nothing is reloaded.
        if (rootAdapter != null) {
            rootAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onStatusChange(ObserverGroup statusSet) {
        reload();
    }

    @Override
    public CharSequence getTitle() {
        return "";
    }

    @Override
    public Drawable getEmptyIcon() {
        return null;
    }

    @Override
    public String getEmptyTitle() {
        return AccessibilityStrings.searchEmptyEventTitle();
    }

    @Override
    public String getEmptyDescription() {
        return AccessibilityStrings.searchEmptyAttendeeSubtitle();
    }

}
