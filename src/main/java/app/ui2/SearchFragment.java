/*
 * Lets the user pick tags. A text box drives a cursor loader whose rows fill a results list, and
 * tapping a row adds it to the selection held by a TagsController. The selection is shown as
 * removable TagView chips in a height-capped scrolling container. Setup runs in onActivityCreated
 * in a fixed order: the controller is built from the navigation's filter id, views are looked up,
 * the scroll cap is set, chips are drawn, then search is wired. The controller is listened to only
 * between onResume and onPause, and each change redraws all chips; the apply menu item commits the
 * selection on the disk executor and then navigates back on the main thread.
 */
package app.ui2;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.view.MaxHeightScrollView;
import com.selbero.azimov.view.TagView;

import app.adapter.FilterListener;
import app.adapter.Query;
import app.adapter.RowItem;
import app.adapter.TagsController;

import app.adapter2.TitledCursorAdapter;

import app.config2.AccessibilityStrings;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.StringIds;

import app.sync.AppExecutors;

import app.ui.TagsControllerImpl;

import analytics.Nav;

import app.util.AppUtils;
import app.util.BackNavigation;
import app.util.ViewUtil;

import java.util.Collection;

public class SearchFragment extends LifecycleFragment
        implements FilterListener, LoaderManager.LoaderCallbacks<Cursor> {

    private CursorAdapter resultsAdapter;
    private EditText searchInput;
    private ViewGroup categoryContainer;
    private TagsController searchSource;
    private ListView resultsList;
    /**
     * Set when an apply is dispatched; while it is true, further apply taps only relabel the
     * button and hide the keyboard.
     */
    private volatile boolean isLoading;

    private void setupSearch() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke restarts the loader with the full current text, so each edit
                // replaces the previous query instead of queueing another.
                startSearch(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchInput.setHint(AccessibilityStrings.tagSelectionSearchPlaceholderText());

        // The adapter starts with no cursor and is created before the first startSearch, so
        // onLoadFinished has an adapter to swap the initial empty-query results into.
        resultsAdapter = new TitledCursorAdapter(getContext(), null);
        startSearch("");

        resultsList.setAdapter(resultsAdapter);
        resultsList.setOnItemClickListener((p, v, pos, id) -> onResultClicked(p, v, pos, id));
    }

    private void findViews() {
        View root = getView();
        // With no view yet or after it is destroyed, the view fields stay unset and later setup
        // steps depend on them.
        if (root == null) {
            return;
        }

        categoryContainer = (ViewGroup) root.findViewById(ResourceIds2.categoryContainer);
        resultsList = (ListView) root.findViewById(ResourceIds2.resultsList);
        searchInput = (EditText) root.findViewById(ResourceIds2.searchInput);
    }

    private void setupMaxHeight() {
        View root = getView();
        if (root == null) {
            return;
        }

        MaxHeightScrollView scrollView = (MaxHeightScrollView) root.findViewById(ResourceIds2.categoryScroll);
        DisplayMetrics metrics = new DisplayMetrics();
        // Stays zero when no activity is attached, which selects the fixed fallback cap below.
        double maxHeight = 0;

        if (getActivity() != null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The chip area is capped at 13% of the display height, e.g. 260 px on a screen 2000
            // px tall.
            maxHeight = metrics.heightPixels * 0.13;
        }
        if (maxHeight == 0) {
            scrollView.setMaxHeight(92); // Failsafe
        }else {
            scrollView.setMaxHeight(maxHeight);
        }
        // Each relayout of the chip container, such as after a chip is appended, scrolls to the
        // bottom so the last chip stays in view.
        categoryContainer.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> scrollToEnd(scrollView, v, left,
                top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
    }

    private void populateFilters() {
        // Appends one chip per selected item in the controller's order; callers that redraw must
        // clear the container first or chips would be duplicated.
        for (RowItem item : searchSource.getSelection()) {
            TagView view = createFilterView(item);
            categoryContainer.addView(view);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Nav nav = getNavigation();
        String filterId = nav != null? nav.getSomeFilters() : null;
                // Without navigation, or with an empty filter id, the controller is created with
                // "-1".
                filterId = TextUtils.isEmpty(filterId) ? "-1" : filterId;
        searchSource = new TagsControllerImpl(filterId);
        findViews();
        setupMaxHeight();
        populateFilters();
        // Runs last because it needs searchSource for the first loader and resultsList from
        // findViews.
        setupSearch();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.tagSearchFragment, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ViewUtil.addMenuItem(menu, getString(StringIds.close).toUpperCase(),
                view -> onOpenMenuClicked(view));
        ViewUtil.addMenuItem(menu, getString(StringIds.apply).toUpperCase(),
                view -> onLoadMenuClicked(view));
    }

    @Override
    public void onPause() {
        super.onPause();
        // searchSource is null until onActivityCreated, so both listener calls are guarded.
        if (searchSource != null) {
            searchSource.removeListener(this);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (searchSource != null) {
            searchSource.addListener(this);
        }

    }

    @Override
    public void onStop() {
        AppUtils.hideKeyboardForFragment(this);
        super.onStop();
    }

    @Override
    public void onFiltersChanged(Collection<RowItem> filters) {
        // The collection argument is not read; chips are rebuilt from the controller's current
        // selection.
        categoryContainer.removeAllViews();
        populateFilters();
    }

    private TagView createFilterView(RowItem item) {
        TagView filterView = new TagView(item, getNavigation(), categoryContainer);
        filterView.addIcon();
        // Tapping a chip deselects its item in the controller.
        filterView.setOnClickListener(v -> onFilterClicked(item, v));
        return filterView;
    }

    private void onFilterClicked(RowItem item, View view) {
        searchSource.deselect(item);
    }

    private static void scrollToEnd(MaxHeightScrollView scrollView, View v, int left,
                                    int top, int right,
                                    int bottom, int oldLeft, int oldTop, int oldRight,
                                    int oldBottom) {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    private void onResultClicked(AdapterView parent, View view, int pos, long id) {
        // The item comes from the list adapter at the tapped position and is marked selected
        // before it is handed to the controller.
        RowItem item = (RowItem) parent.getItemAtPosition(pos);
        item.setSelected(true);
        searchSource.select(item);
    }

    private void onOpenMenuClicked(View view) {
        AppUtils.hideKeyboardForFragment(this);
        BackNavigation.handleBackPress(getActivity());
    }

    private void refreshResults(View view) {
        // Runs on the disk executor so the commit stays off the main thread; the label reset and
        // navigation are posted back to the main thread.
        searchSource.commitSelection();
        AppUtils.runOnMainThread(() -> showEmptyState(view));
    }

    private void showEmptyState(View view) {
        ((TextView)view).setText(StringIds.apply);
        BackNavigation.handleBackPress(getActivity());
    }

    private void onLoadMenuClicked(View view) {
        ((TextView)view).setText(getString(StringIds.applying).toUpperCase());
        AppUtils.hideKeyboardForFragment(this);
        if (isLoading) {
            return;
        }

        // Without navigation nothing is committed and isLoading stays false, so a later tap can
        // try again.
        if (getNavigation() == null) {
            return;
        }
        isLoading = true;
        AppExecutors.getDisk().execute(()->refreshResults(view));
    }

    private void startSearch(String search) {
        Bundle args = new Bundle();
        args.putString("args_search", search);
        // One fixed loader id is reused, so restartLoader drops any in-flight search and replaces
        // its previous results.
        LoaderManager.getInstance(this).restartLoader(123542, args, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The search text defaults to empty when absent; the controller supplies the loader
        // itself.
        return searchSource.searchTags(args.getString("args_search", ""));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the old cursor; the LoaderManager owns and closes the cursors
        // it delivers.
        resultsAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor keeps the list from reading data the loader is about to release.
        if (resultsAdapter != null) {
            resultsAdapter.swapCursor(null);
        }
    }
}
