/*
 * Renders a cursor-backed RowAdapter2 as a vertical stack of row views inside a detail section.
 * createContentView builds the LinearLayout, asks the subclass for its adapter and then starts the
 * loader. Each finished load swaps the cursor into the adapter, updates visibility and rebuilds
 * every row view from scratch.
 */
package app.fragments;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selbero.azimov.Controller;

import app.adapter.CardHost;
import app.adapter.DetailsItem.State;

import androidx.loader.content.Loader;

import app.content.DataObject;

import app.adapter2.RowAdapter2;

public abstract class AdapterSection extends DetailsSection {
    /**
     * Null until createContentView runs, and stays null when a subclass's createAdapter returns
     * null; every callback checks it, so such a section stays hidden and builds no rows.
     */
    protected RowAdapter2 adapter;

    private LinearLayout container;


    public AdapterSection(Cursor cursor, CardHost cardHost, DataObject parent) {
        super(cursor, cardHost, parent);
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);

        if (adapter != null) {
            adapter.swapCursor(data);
            updateVisibility();
            refreshRows();
        }
    }

    @Override
    protected boolean hasDivider() {
        return true;
    }

    protected abstract RowAdapter2 createAdapter();

    protected void rebuildViews() {
        // Callers must ensure the container exists, as refreshRows does; old children are dropped
        // and each position is built with no view to reuse, so a 5-row cursor gives 5 fresh child
        // views.
        container.removeAllViews();

        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, container);
            container.addView(view);
        }
    }

    /**
     * notifyUpdate runs even before the view exists. The change listener fires only once rows are
     * rebuilt. Not DetailsItem's refresh, which a subclass may take to reload its rows (LinkOrFeedbackFragment): from
     * onLoadFinished that would start the load that called it again.
     */
    protected void refreshRows() {
        if (container != null) {
            rebuildViews();
            changeListener.onChanged(this);
        }

        notifyUpdate();
    }

    protected View getFooterView() {
        return null;
    }

    @Override
    public State getVisibility() {
        State visibility = State.HIDDEN;

        // With the default null footer the section shows only when the adapter has at least one
        // row.
        if (adapter != null && (adapter.getCount() > 0 || getFooterView() != null)) {
            visibility = State.VISIBLE;
        }

        return visibility;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        Context context = activityRef.get();

        if (context == null) {
            // The activity is held weakly; once it is gone the application context still lets the
            // layout be built.
            context = Controller.getAppContext();
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container = new LinearLayout(context);

        container.setLayoutParams(params);
        container.setOrientation(LinearLayout.VERTICAL);

        adapter = createAdapter();

        // Started only after the adapter exists, because onLoadFinished skips the swap and rebuild
        // while the adapter is null.
        initLoader();

        return container;
    }
}
