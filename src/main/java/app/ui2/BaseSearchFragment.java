package app.ui2;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import app.resources.PluralIds;
import app.resources.StringIds;
import app.util.SqlCursorLoader;
import app.merge.MergeListAdapter;

/**
 * Search base fragment. Results are loaded with {@link SqlCursorLoader}s and bound to the
 * list through an adapter.
 */
public abstract class BaseSearchFragment extends BaseFragment2 {
    /**
     * Search query
     */
    public static class SearchQuery {
        public SearchQuery(final String text) {
            this.text = text;
        }

        /**
         * Query
         */
        public String text;
    }

    /**
     * Text
     */
    protected String searchText = null;

    /**
     * Build the upper-case title for the list
     *
     * @param count
     * @param text
     */
    protected String buildFilterTitle(int count, String text) {
        // Builds the count phrase, "results for" and the query, upper-cased. For example, 3 and
        // "bar" give the plural text for 3, then the label and "BAR".
        return (getResources().getQuantityString(PluralIds.searchResultsPlural, count, count) + getString(StringIds.resultsFor) + text).toUpperCase();
    }

    /**
     * Run the search with the given loader arguments
     *
     * @param bundle
     */
    protected abstract void runSearch(Bundle bundle);

    /**
     * Create a search loader using the arguments provided
     */
    protected abstract SqlCursorLoader createSearchLoader(int loaderId, String text);

    /**
     * Configure the adapter instance
     *
     * @param adapter adapter to set up with sections and any additional listeners for the views
     */
    protected abstract void bindAdapter(final MergeListAdapter adapter);

    /**
     * Get the minimum query length to run a query
     *
     * @return length of the query before we execute it
     */
    protected abstract int getMinQueryLength();

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The key must match the one written in performSearch.
        return createSearchLoader(id, args.getString("com.selbero.azimov.fragments.Se.LOADER_ARG_TEXT"));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    }

    /**
     * Called once a new search query has been detected, use it to run your search
     *
     * @param query
     */
    protected void onSearchQueryChanged(SearchQuery query) {
        final String txt = query.text;
        // Identical queries are ignored; a first query never matches because searchText starts as
        // null.
        if (!txt.equals(searchText)) {
            searchText = txt;
            performSearch(txt);
        }
    }

    /**
     * Attempt to perform a search using the query provided
     *
     * @param text query
     */
    public void performSearch(final String text) {

        // do we start the search?
        String searchText =
                (text.trim().length() < getMinQueryLength()) ? null : text;

        Bundle bundle = new Bundle();
        bundle.putString("com.selbero.azimov.fragments.Se.LOADER_ARG_TEXT", searchText);
        runSearch(bundle);
    }

    @Override
    protected void setUpViews() {
        MergeListAdapter adapter = new MergeListAdapter();
        this.bindAdapter(adapter);

        // set the list adapter
        this.getListView().setAdapter(adapter);
        this.getListView().setFastScrollEnabled(false);
        this.setEmptyText(this.getString(StringIds.searchEmptyText));
        this.setListShown(true);
    }

}
