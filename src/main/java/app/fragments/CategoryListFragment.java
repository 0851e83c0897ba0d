/*
 * Shows the categories of the main item in an expandable list filled from a cursor loader.
 * createContentView builds the list view, then creates the adapter and starts the loader, in that
 * order. When the load finishes, the cursor goes into the adapter, the section is shown or hidden
 * by row count, and the rows are rebuilt on the view's message queue. The adapter is the state
 * shared by the loader callbacks, the visibility check and the row creator.
 */
package app.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.view.ExpandableItemsView;

import app.adapter.CardHost;
import app.adapter.DetailsItem;
import app.adapter.ItemViewFactory;
import app.adapter2.CategoryRowAdapter;
import app.content.DataObject;
import app.resources.ResourceIdsOne;

/**
 * Section listing the categories of an event, event type or venue.
 */
public class CategoryListFragment extends DetailsSection {

    /**
     * Null until createContentView runs, which is why onLoaderReset and getVisibility check for
     * null.
     */
    CategoryRowAdapter categoryAdapter;

    public CategoryListFragment(Cursor data, CardHost viewer, DataObject mainItem) {
        super(data, viewer, mainItem);
    }

    private void initAdapter() {
        String table;
        // The category table follows the item type: an event uses event_category, an event type
        // uses event_type_category, and any other item falls back to venue_category.
        if (item.isType("event")) {
            table = "event_category";
        } else if (item.isType("event_type")) {
            table = "event_type_category";
        } else {
            table = "venue_category";
        }
        // Starts with no cursor; rows appear only after onLoadFinished swaps in the loaded cursor.
        categoryAdapter = new CategoryRowAdapter(context, null, table);
        categoryAdapter.markAsLastRow();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return item.createCategoryCursor(context);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);
        // The cursor must be in the adapter before refreshVisibility, because visibility and the
        // row count both come from the adapter.
        categoryAdapter.swapCursor(cursor);
        refreshVisibility();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (categoryAdapter != null) {
            categoryAdapter.swapCursor(null);
        }
    }

    @Override
    public DetailsItem.State getVisibility() {
        // A cursor with zero rows, or no cursor yet, hides the section.
        if (categoryAdapter != null && (categoryAdapter.getCount() > 0)) {
            return DetailsItem.State.VISIBLE;
        }
        return DetailsItem.State.HIDDEN;
    }

    private void refreshVisibility() {
        // sectionView is null until the base section creates it, so a load finishing before then
        // changes nothing.
        if (sectionView != null) {
            if (getVisibility() != DetailsItem.State.VISIBLE) {
                sectionView.setVisibility(View.GONE);
            } else {
                sectionView.setVisibility(View.VISIBLE);
            }
            // Population is posted to the view's message queue, so it runs after this callback
            // returns and then tells the host the content changed.
            sectionView.post(new Runnable() {
                public void run() {
                    populateCategories((ExpandableItemsView) sectionView);
                    notifyUpdate();
                }
            });
        }
    }

    private void populateCategories(ExpandableItemsView parent) {
        //force clean
        if (parent.getChildCount() > 0) {
            parent.removeAllViews();
        }

        // Asks for rows 0 to count, with each row built by the view creator set up in
        // createContentView.
        parent.populate(0, categoryAdapter.getCount());
    }

    @Override
    public View createContentView(ViewGroup parent) {
        ExpandableItemsView categoriesView = new ExpandableItemsView(getContext());
        categoriesView.setViewCreator(new ItemViewFactory() {

            @Override
            public View createItemView(int position, ViewGroup parent) {
                // A missing or closed cursor yields an empty placeholder view instead of asking
                // the adapter to read from it.
                Cursor cursor = categoryAdapter.getCursor();
                if (cursor != null && !cursor.isClosed()) {
                    return categoryAdapter.getView(position, null, parent);
                } else {
                    return new View(Controller.getAppContext());
                }
            }

            @Override
            public View createDividerView() {
                Context context = Controller.getAppContext();

                View v = new View(context);
                // The divider is a full-width line one pixel high, coloured from the divider
                // colour resource.
                v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                v.setBackgroundColor(ContextCompat.getColor(context, ResourceIdsOne.dividerColor));
                return v;
            }
        });

        categoriesView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        categoriesView.setOrientation(LinearLayout.VERTICAL);

        // The adapter must exist before the loader starts, because onLoadFinished writes the
        // loaded cursor into it.
        initAdapter();
        initLoader();// this will initialize cursor content
        return categoriesView;
    }
}
