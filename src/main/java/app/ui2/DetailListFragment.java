/*
 * Lists the favorite events for the types in the "type" argument, loaded through EventFavoriteDao.
 * skipNextUpdate decides whether a finished load scrolls. A normal load scrolls to the current
 * event. reload clears the flag, so the load that follows a sync keeps the user's scroll position,
 * and that load sets the flag back. setUpViews calls decorateList before adding the event adapter,
 * so any rows added by subclasses come before the events in concatAdapter. The scroll target is
 * shifted to account for those rows.
 */
package app.ui2;

import com.squareup.otto.Subscribe;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;

import androidx.loader.content.Loader;

import app.merge.MergeListAdapter;

import app.content.Event;
import app.content.Theme;

import app.favorites.EventFavoriteDao;

import analytics.ObserverGroup;

import app.resources.ResourceIdsTwo;

import app.adapter2.EventAdapter2;

import app.sync.StatusHolder;

import app.util.SqlCursorLoader;

/**
 * Displays the favorite events of the given types
 */
public class DetailListFragment extends EmptyStateFragment2 {
    /**
     * True means the next finished load scrolls to the current event. False means one load keeps
     * the scroll position.
     */
    protected boolean skipNextUpdate = true;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        super.onLoadFinished(loader, data);
        if (skipNextUpdate) {
            // scroll to the current event
            int targetSelection = Event.findCurrentPosition(data);
            // adjust positions depending on views present
            targetSelection += getListView().getAdapter().getCount() - cursorAdapter.getCount();
            getListView().setSelection(targetSelection);
        } else {
            // skip scrolling after data refresh
            skipNextUpdate = true;
        }
    }

    @Override
    protected SqlCursorLoader createLoader() {
        final Bundle args = getArguments();
        final String[] types = args.getStringArray("type");
        return EventFavoriteDao.createFavoritesLoader(Controller.getAppContext(), types);
    }

    @Override
    protected void reload() {
        // The flag must be cleared before super.reload, so the onLoadFinished that the reload
        // causes sees false.
        skipNextUpdate = false;
        super.reload();
    }

    @Override
    public void setUpViews() {
        super.setUpViews();
        // Runs before the event adapter is added, so whatever a subclass adds comes first in the
        // merged list.
        decorateList(concatAdapter);
        EventAdapter2 adapter = ProductCore.getInstance().createTextCell(getActivity(), null, itemClickListener);
        cursorAdapter = adapter;
        adapter.setGroupByTime(true);
        ((EventAdapter2) cursorAdapter).setFavoriteEnabled(false);
        concatAdapter.addAdapter(cursorAdapter);
        setListVisible(false);
        initLoader();
    }

    /**
     * Lets subclasses add their own adapters before the event list
     */
    protected void decorateList(MergeListAdapter concatAdapter) {
    }

    @Override
    public Drawable getEmptyIcon() {
        return Theme
                .DrawableLookup.of(getContext())
                .withResId(ResourceIdsTwo.ic_empty_events).build();
    }

    /**
     * Reads the event id from the clicked view's tag. It does nothing for ids of zero or below, or
     * when the list is gone. Otherwise it stores the row position minus header views and publishes
     * a change for that event.
     */
    protected View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            ListView list = getListView();
            long id = EventAdapter2.getItemIdFromTag(v);
            if (id > 0 && list != null) {
                // position within the adapter, without header views
                selectedPosition = list.getPositionForView(v);
                selectedPosition -= list.getHeaderViewsCount();
                new Event(id).publishChange();
            }
        }
    };

    /**
     * Uses the overridden reload, so refreshes after a sync do not jump the scroll position.
     */
    @Subscribe
    public void onStatusChange(final ObserverGroup syncEvent) {
        reload();
    }

    @Subscribe
    public void onRegistrationStateChanged(final StatusHolder statusHolder) {
        // Only redraws the existing rows from the current cursor; no new query is run.
        cursorAdapter.notifyDataSetChanged();
    }
}
