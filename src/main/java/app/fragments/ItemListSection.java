/*
 * Lists sponsors as web-link rows through AdapterSection. Event items query their sponsors and
 * index items their type's sponsors; any other section type, or a missing activity, falls back to
 * the empty default loader.
 */
package app.fragments;

import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.adapter.CardHost;

import androidx.loader.content.Loader;

import app.content.DataObject;
import app.content.Event;
import app.content.EventType;

import app.adapter2.RowAdapter2;
import app.adapter2.WebLinkAdapter;

import app.model.SearchType;

import app.util.SqlCursorLoader;

public class ItemListSection extends AdapterSection {


    public ItemListSection(Cursor cursor, CardHost detailView, DataObject object) {
        super(cursor, detailView, object);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle b) {

        Loader<Cursor> cursorLoader = SqlCursorLoader.create(getContext());

        FragmentActivity activity = getActivity();

        if (activity != null) {
            if (isSectionType(SearchType.EVENT)) {
                cursorLoader = ((Event) (item)).querySponsors(activity);
            } else if (isSectionType(SearchType.INDEX)) {
                cursorLoader = ((EventType) (item)).getSponsors(activity);
            }
        }

        return cursorLoader;

    }

    @Override
    protected RowAdapter2 createAdapter() {
        if (getActivity() == null) {
            // With no activity the adapter is null, so AdapterSection keeps the section hidden and
            // never builds rows.
            return null;
        }

        WebLinkAdapter adapter = new WebLinkAdapter(getActivity());

        adapter.markAsLastRow();

        return adapter;
    }
}
