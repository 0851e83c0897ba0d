/*
 * Shows a list of index entries for the types passed in the arguments, limited to the maximum
 * degree that is also passed in the arguments. createLoader reads the "type" array and drops the
 * excluded type when DegreeFilter has exclusion turned on. It then hands the remaining types and
 * "max_degree" to ContentHelper.queryDegrees. setUpViews builds an IndexWithSubtitlesAdapter from
 * AppConfig flags, adds it to concatAdapter and starts the loader. A click on a row records the
 * row's position and routes an EventType for that row's id, and any ObserverGroup event on the bus
 * triggers a reload.
 */
package app.ui2;

import com.squareup.otto.Subscribe;

import android.view.View;

import app.adapter2.IndexWithSubtitlesAdapter;

import app.content.EventType;

import app.favorites.ContentHelper;

import filter.DegreeFilter;

import java.util.ArrayList;

import analytics.ObserverGroup;

import app.config2.AppConfig;

import app.util.ActionRouter;
import app.util.SqlCursorLoader;

/**
 * Index list of the given types, limited to a maximum degree
 */
public class DegreeListFragment extends EmptyStateFragment2 {

    @Override
    protected SqlCursorLoader createLoader() {
        final String[] types = getArguments().getStringArray("type");
        // drop the excluded type when exclusion is enabled
        DegreeFilter degreeFilter = new DegreeFilter();
        // types2 starts as the given array, so when exclusion is off the types are passed on
        // unchanged.
        String[] types2 = types;
        if (degreeFilter.isExclusionEnabled()) {
            ArrayList<String> filtered = new ArrayList<>();
            for (String type : types) {
                // Each type is compared with equals. For example, types {"a","b"} with excluded
                // type "b" become {"a"}.
                if (!type.equals(degreeFilter.getExcludedType())) {
                    filtered.add(type);
                }
            }
            // If every type equals the excluded one, the query still runs, with an empty array.
            types2 = filtered.toArray(new String[filtered.size()]);
        }
        int maxDegrees = getMaxDegree();
        return ContentHelper.queryDegrees(getActivity(), types2, maxDegrees);
    }

    @Override
    public void setUpViews() {
        super.setUpViews();
        cursorAdapter = new IndexWithSubtitlesAdapter(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Rows must carry a Long id as their tag. Ids of zero or below are ignored.
                final long id = (Long) v.getTag();
                if (id > 0) {
                    selectedPosition = getListView().getPositionForView(v);
                    // The position is stored without header rows. For example, list position 5
                    // with 2 header views stores 3.
                    selectedPosition -= getListView().getHeaderViewsCount();
                    ActionRouter.refresh(new EventType(id));
                }
            }
        });
        IndexWithSubtitlesAdapter adapter = (IndexWithSubtitlesAdapter) cursorAdapter;
        adapter.setGroupByHeader(AppConfig.isFavoritesIndexShowAutoHeader());
        // section headers are only shown for a maximum degree above two
        adapter.setShowSectionHeaders(AppConfig.isFavoritesIndexShowTierHeader() && getMaxDegree() > 2);
        adapter.setSortByName(AppConfig.isFavoritesIndexShowScrollAlphaIndex());
        // The adapter is attached before initLoader, so the first cursor already has an adapter to
        // fill.
        concatAdapter.addAdapter(cursorAdapter);
        setListVisible(false);
        initLoader();
    }

    private int getMaxDegree() {
        // Bundle.getInt returns 0 when "max_degree" is absent.
        return getArguments().getInt("max_degree");
    }

    @Override
    public CharSequence getTitle() {
        // no title needed
        return "";
    }

    @Subscribe
    public void onStatusChange(final ObserverGroup syncEvent) {
        reload();
    }
}
