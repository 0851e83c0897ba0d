/*
 * Lists the child types of an index entry, grouped, as rows through AdapterSection. Items that are
 * not an EventType get the empty default loader, so the section keeps no rows and stays hidden.
 */
package app.fragments;

import android.database.Cursor;
import android.os.Bundle;

import app.adapter.CardHost;

import androidx.loader.content.Loader;

import app.content.DataObject;
import app.content.EventType;

import app.adapter2.IndexWithSubtitlesAdapter;
import app.adapter2.RowAdapter2;

import app.util.SqlCursorLoader;

public class IndexListSection extends AdapterSection {

    public IndexListSection(Cursor cursor, CardHost detailView, DataObject object) {
        super(cursor, detailView, object);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle b) {
        if (item instanceof EventType) {
            return ((EventType)item).getChildTypesGrouped(getActivity());
        }

        return SqlCursorLoader.create(getContext());
    }

    @Override
    protected RowAdapter2 createAdapter() {
        IndexWithSubtitlesAdapter adapter = new IndexWithSubtitlesAdapter(getActivity(), true);

        // Marks the adapter for last-row display, as ItemListSection does for its rows.
        adapter.markAsLastRow();

        return adapter;
    }

}
