/*
 * Dialog that lists map regions from one loader, id 0, through a MapRegionAdapter wrapped in a
 * MergeListAdapter. The adapter starts empty, receives the cursor when loading finishes, and its
 * click listener dismisses the dialog.
 */
package app.ui2;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.adapter2.MapRegionAdapter;

import app.config2.AccessibilityStrings;

import app.content.MapRegion;

import app.merge.MergeListAdapter;

/**
 * Dialog listing the map regions; clicking an entry closes the dialog.
 */
public class CursorDialogFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Assigned in setupView before the loader starts, so onLoadFinished has an adapter to feed.
     */
    private MapRegionAdapter adapter;

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setPadding takes pixels, so this is 10 px on every side whatever the screen density.
        getListView().setPadding(10, 10, 10, 10);
    }

    @Override
    protected void setupView(Bundle savedInstanceState) {

        MergeListAdapter mergeAdapter = new MergeListAdapter();
        getDialog().setTitle(AccessibilityStrings.mapsFloorplansList());

        mergeAdapter.addAdapter(adapter = new MapRegionAdapter(getActivity(), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        }));

        setListAdapter(mergeAdapter);
        LoaderManager.getInstance(this)
                .initLoader(0, null, this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
        toggleEmptyView(true);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only id 0 is handled; any other id gets null.
        switch (id) {
            case 0:
                return MapRegion.queryMapRegions(getActivity());
        }
        return null;
    }
}
