/*
 * Lists events through a cursor loader whose query is shaped by the navigation target. setUpViews
 * reads the nav's category, top filter, all-leaves flag, section, level and child-event option
 * into fields. It then adds a title header, installs the event adapter and starts loader 0, whose
 * onCreateLoader turns those fields into an EventQueryBuilder. Favorite changes that touch events
 * refresh the adapter, and each resume logs a screen view.
 */
package app.ui2;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.core.model.ProductCore;
import com.squareup.otto.Subscribe;

import app.adapter2.EventAdapter2;

import analytics.Nav;
import analytics.ObserverGroup;

import app.config2.AppConfig;

import app.content.Event;
import app.content.EventCategory;
import app.content.EventQueryBuilder;

import app.resources.StringIds;

import app.screens.ScreenTracker;
import app.screens.SessionListScreenView;

import app.util.ViewUtil;

public class SessionListFragment extends ClickableListFragment {
    /**
     * A value of -1 means no category: the title becomes the all-events string and no category
     * filter is applied.
     */
    protected long sessionId = -1;
    /**
     * Passed as the top filter on every query, even when it stays -1.
     */
    protected long categoryId = -1;
    /**
     * Stays null unless the nav section is "now" or "next".
     */
    private Event.PeriodState sortOrder;
    private boolean showAtBottom;
    private boolean useTimeRange;
    private boolean showAll;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        switch (id) {
            case 0:
                // return the object query
                final EventQueryBuilder builder = new EventQueryBuilder().
                        setTimeFilter(sortOrder).
                        setTopFilterRef(categoryId).
                        setOrderBy(getSortKey()).
                        setParentLinks(showAtBottom).
                        setChildLinks(showAll);
                // Example: nav category "12" without the all-leaves flag filters to category id
                // 12. With the flag, the id filter is cleared and events under parent 12 are
                // queried instead.
                if (sessionId != -1) {
                    builder.setCategoryIds(String.valueOf(sessionId));
                    if (useTimeRange) {
                        builder.setCategoryIds(null);
                        builder.setCategoryParentRef(sessionId);
                    }
                }
                return builder.toLoader();
        }

        // Any loader id other than 0 gets no loader.
        return null;
    }

    /**
     * Initiates and presents the header text
     */
    protected void updateTitleText() {
        // load the session name
        final String name = sessionId != -1 ? EventCategory.getEntityKey(sessionId) :
                getString(StringIds.allEvents);
        // The header is added only when a name was found.
        if (!TextUtils.isEmpty(name)) {
            if (AppConfig.isSubcategoryListHeadersEnabled()) {
                // check if we have a parent key
                final long spk = EventCategory.lookupRowId(sessionId);
                // A row id of 0 means there is no parent, so the second line gets null.
                final String pck = spk != 0 ? EventCategory.getEntityKey(spk) : null;
                // add the session name
                concatAdapter.addView(ViewUtil.createTwoLineView(getActivity(), name, pck));
            } else {
                concatAdapter.addView(ViewUtil.DialogBuilder.fromText(getActivity(), name).build());
            }
        }
    }

    /**
     * Tracks the screen view
     */
    protected void postSessionEvent() {
        // Tracking needs both the navigation and an attached context.
        if (getNavigation() != null && getContext() != null) {
            ScreenTracker.trackScreenViewAsync(new SessionListScreenView(getNavigation()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // track the screen view
        postSessionEvent();
    }

    @Subscribe
    public void onFavoriteChanged(@NonNull ObserverGroup o) {
        // Only favorite changes that involve events redraw the list.
        if (o.containsType(Event.class)) {
            cursorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUpViews() {
        // default
        super.setUpViews();

        // get nav target
        final Nav nav = getNavigationTarget();
        if (nav != null) {
            // check category
            String category = nav.getCategory();
            if (!TextUtils.isEmpty(category)) {
                // The category must be numeric, because Long.parseLong throws otherwise.
                sessionId = Long.parseLong(category);
            }

            // filter by category
            categoryId = nav.getTopFilter();

            // always load child categories target
            useTimeRange = nav.isAllLeavesFlag();

            String section = nav.getSection();
            if (!TextUtils.isEmpty(section)) {
                // The match ignores case, and any other section value leaves the sort order
                // unchanged.
                if (section.toLowerCase().equals("now")) {
                    sortOrder = Event.PeriodState.NOW;
                } else if (section.toLowerCase().equals("next")) {
                    sortOrder = Event.PeriodState.FUTURE;
                }
            }

            String level = nav.getLevelValue();
            if (!TextUtils.isEmpty(level)) {
                // Only "bottom", in any case, turns this on; other values leave it unchanged.
                if (level.toLowerCase().equals("bottom")) {
                    showAtBottom = true;
                }
            }

            // optional arg to show leaves
            showAll = nav.showsChildEvents();
        }

        // show the text
        updateTitleText();

        // The fields above must be set before the loader starts, because onCreateLoader reads them
        // when it builds the query.
        final EventAdapter2 adapter = ProductCore.getInstance().createDetailCell(
                getActivity(), null, itemClickListener);
        // setup ui
        adapter.setUseCompactDates(true);
        // Headers depend on whether the list is sorted by something other than "time_start".
        adapter.setGroupByName(AppConfig.isEventListAlphaHeaderEnabled(!isSortByTimeStart()));
        adapter.setNameIndexMode(getSortDescending());
        // Kept in cursorAdapter so that onFavoriteChanged can refresh it.
        cursorAdapter = adapter;
        // create the adapter
        concatAdapter.addAdapter(adapter);
        // load the events
        initLoader();
    }

    private String getSortKey() {
        return AppConfig.getEventListOrderBy();
    }

    private boolean isSortByTimeStart() {
        // Assumes the configured order key is not null.
        return getSortKey().equals("time_start");
    }

    /**
     * Load events into the adapter using deferred loading
     */
    protected void initLoader() {
        // use a deferred controller to load the items
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    protected Boolean getSortDescending() {
        return AppConfig.isEventListScrollAlphaIndexerEnabled(!isSortByTimeStart());
    }
}
