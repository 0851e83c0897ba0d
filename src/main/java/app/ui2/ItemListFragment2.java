/*
 * Lists favorite attendees. With fragment arguments, it queries by the display types in "type".
 * Without arguments, it queries by serials. setUpViews builds the adapter and starts the loader
 * only when AttendeeSyncManager reports a login; otherwise it shows the no-data empty state. Each
 * ObserverGroup event calls reload.
 */
package app.ui2;

import com.squareup.otto.Subscribe;

import android.os.Bundle;
import android.view.View;

import app.adapter2.AttendeeCursorAdapter;

import app.content.Attendee;

import app.favorites.AttendeeFavoriteDao;

import analytics.ObserverGroup;

import app.config2.AccessibilityStrings;

import app.sync.AttendeeSyncManager;

import app.util.ActionRouter;
import app.util.SqlCursorLoader;

public class ItemListFragment2 extends EmptyStateFragment2 {

    @Override
    protected SqlCursorLoader createLoader() {
        final String columns = AttendeeFavoriteDao.getColumns();
        Bundle bundle = getArguments();
        // getArguments is null when the fragment was created without arguments, which selects the
        // query by serials.
        if (bundle != null) {
            String[] types = bundle.getStringArray("type");
            return Attendee.queryAttendeesByDisplayTypes(getActivity(), columns, types);
        }
        return Attendee.queryAttendeesBySerials(getActivity(), columns);
    }


    @Override
    public void setUpViews() {
        super.setUpViews();
        // When not logged in, no adapter is added and no loader is started, so the list stays on
        // the empty state.
        if (AttendeeSyncManager.getInstance().hasLoggedIn()) {
            cursorAdapter = new AttendeeCursorAdapter(getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Rows must carry a Long id as their tag. Ids of zero or below are ignored.
                    final long id = (Long) v.getTag();
                    if (id > 0) {
                        selectedPosition = getListView().getPositionForView(v);
                        selectedPosition -= getListView().getHeaderViewsCount();
                        ActionRouter.refresh(new Attendee(id));
                    }
                }
            });
            concatAdapter.addAdapter(cursorAdapter);
            setListVisible(false);
            initLoader();
        } else {
            setListVisible(true);
            showEmptyNoData();
        }
    }

    @Override
    public CharSequence getTitle() {
        return AccessibilityStrings.titleListFavoritesAttendee();
    }

    @Subscribe
    public void onStatusChange(final ObserverGroup syncEvent) {
        reload();
    }
}
