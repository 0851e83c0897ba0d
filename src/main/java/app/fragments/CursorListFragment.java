/*
 * Lists child rows of the main item through an adapter section that shows titles with subtitles.
 * For an event type, the loader returns its child types; for a venue, it returns that venue's
 * event types.
 */
package app.fragments;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import app.adapter.CardHost;
import app.adapter2.IndexWithSubtitlesAdapter;
import app.adapter2.RowAdapter2;
import app.content.DataObject;
import app.content.EventType;
import app.content.Venue;

public class CursorListFragment extends AdapterSection {

    public CursorListFragment(Cursor cursor, CardHost cardHost, DataObject item) {
        super(cursor, cardHost, item);
    }

    @Override
    protected RowAdapter2 createAdapter() {
        // The adapter is marked as the last row of its group.
        RowAdapter2 rowAdapter = new IndexWithSubtitlesAdapter(getActivity());
        rowAdapter.markAsLastRow();
        return rowAdapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (item instanceof EventType) {
            return ((EventType)item).getChildTypes(getContext());
        } else if (item instanceof Venue) {
            return ((Venue)item).getEventTypesLoader(getContext());
        }
        // Any other item type gets no loader.
        return null;
    }
}
