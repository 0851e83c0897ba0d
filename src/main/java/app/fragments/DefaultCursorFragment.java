/*
 * Lists venue rows through a venue cursor adapter. A venue item loads its subvenues; any other
 * item falls back to a generic SQL cursor loader.
 */
package app.fragments;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import app.adapter.CardHost;
import app.adapter2.RowAdapter2;
import app.adapter2.VenueCursorAdapter;
import app.content.DataObject;
import app.content.Venue;
import app.util.SqlCursorLoader;

public class DefaultCursorFragment extends AdapterSection {

    public DefaultCursorFragment(Cursor cursor, CardHost cardHost, DataObject item) {
        super(cursor, cardHost, item);
    }

    @Override
    protected RowAdapter2 createAdapter() {
        return new VenueCursorAdapter(getActivity());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (item instanceof Venue) {
            return ((Venue)item).getSubvenuesLoader(getActivity());
        }

        // Reached for every non-venue item; the loader is built from the section context only, not
        // from the item.
        return SqlCursorLoader.create(context);
    }
}
