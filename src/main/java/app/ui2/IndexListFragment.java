/*
 * Shows the event types of one category in a list, under an optional description header and
 * category header, loaded by a cursor loader. onCreate reads the category, parent filter and
 * hidden flag from navigation. setUpViews stacks the headers, the list adapter and a loading row
 * into the concatenated adapter, then starts loader 0. onLoadFinished swaps the cursor into the
 * list, and a click on a row with a positive serial refreshes to that event type.
 */
package app.ui2;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;

import androidx.loader.content.Loader;

import app.content.EventType;
import app.content.EventTypeCategory;

import app.bus.EventBus;

import app.adapter2.ViewListAdapter;
import app.adapter2.IndexWithSubtitlesAdapter;

import analytics.Nav;

import app.model.SyncMode;

import app.resources.StringIds;

import app.util.ActionRouter;
import app.util.AppUtils;
import app.util.Logger;
import app.util.ViewUtil;

import app.config2.AppConfig;

import app.screens.EntityListScreenView;
import app.screens.ScreenTracker;

public class IndexListFragment extends AbstractCursorFragment {

	/**
	 * -1 means no category was given; the alphabetical description header is then skipped.
	 */
	protected long categorySerial = -1;
	protected long parentSerial = -1;
	protected String categoryName;
	/**
	 * Comes from the navigation's all-leaves flag and is passed to the query.
	 */
	private boolean includeHidden = false;
    private ViewListAdapter adapter;
    private IndexWithSubtitlesAdapter listAdapter;

	private void loadCategoryName() {
		categoryName = EventTypeCategory.getName(categorySerial);
		if (categoryName == null || categoryName.length() == 0) {
			categoryName = getString(StringIds.default_category_name);
		}
	}

	/**
	 * Row tags hold the event type serial, and non-positive serials are ignored. The stored
	 * position subtracts the list's header views so that it indexes adapter rows.
	 */
	private void onItemClick(View v) {
		long serial = (Long) v.getTag();
		if (serial > 0) {
			selectedPosition = getListView().getPositionForView(v) - getListView().getHeaderViewsCount();
            EventType f = new EventType(serial);
            ActionRouter.refresh(f);
		}
	}

	@Override
	public void onCreate(Bundle arg0) {
		final Nav n = getNavigation();
		if(n!=null) {
			parentSerial = n.getTopFilter();

			try {
				String category = n.getCategory();
				if(!TextUtils.isEmpty(category)) {
					// A category that is not a number is logged and leaves categorySerial at -1.
					categorySerial = Long.parseLong(category);
				}
			}catch(NumberFormatException ex) {
				Logger.logError("IndexList_Fragment", "invalid category serial", ex);
			}

			includeHidden = n.isAllLeavesFlag();
		}

		//set categories and parent before onCreate
		super.onCreate(arg0);
		//register event bus.
		EventBus.register(this);
	}

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if(adapter != null) {
            // The loading-row adapter is frozen when results arrive. Both adapters stay null until
            // setUpViews has run.
            adapter.freeze();
        }
        if (listAdapter != null) {
            listAdapter.swapCursor(cursor);
        }
        super.onLoadFinished(loader, cursor);
    }

    @Override
	public void onDestroyView() {
		EventBus.unregister(this);
		super.onDestroyView();
	}

	protected void addCategoryHeader() {
		// Only display the category header if we're using categories
		if (AppConfig.isCategoryListHeadersEnabled()) {
			// Display 2 lines regardless of if we want to inject the category's parent.
            if(AppConfig.isSubcategoryListHeadersEnabled()) {
                long parentRef = EventTypeCategory.getParentRef(categorySerial);
                String parentName = null;
                // A parent reference of 0 means there is no parent, so the second line gets null.
                if(parentRef != 0) {
                    parentName = EventTypeCategory.getName(parentRef);
                }
                View v = ViewUtil.createTwoLineView(getActivity(), categoryName, parentName);
                concatAdapter.addView(v);
            }else {
                View v = ViewUtil.DialogBuilder.fromText(getActivity(), categoryName).build();
                concatAdapter.addView(v);
            }
        }
	}
	
	protected void postViewEvent() {
		// Tracking is skipped without navigation or a context, and otherwise runs on every resume.
		if (getNavigation() != null && getContext() != null) {
			ScreenTracker.trackScreenViewAsync(new EntityListScreenView(getNavigation()));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		postViewEvent();
	}

	@Override
	public void setUpViews() {
		super.setUpViews();	

		if (AppConfig.isAlphabeticalListHeaderEnabled() && categorySerial != -1) {
            EventTypeCategory e = new EventTypeCategory((int)categorySerial);
			String headerText = e.getDataExtension(AppConfig.getAlphabeticalListHeaderDataExtKey());
			if (!TextUtils.isEmpty(headerText)) {
				View v = ViewUtil.createDescriptionView(getActivity(), headerText, AppConfig.getAlphabeticalListHeaderMaxLines());
				int padding = AppUtils.dpToPx(10);
				v.setPadding(padding, padding, padding, padding);
				concatAdapter.addView(v);
			}
		}

		loadCategoryName();
		addCategoryHeader();
        // The order of these calls sets the list order: description, category header, event types,
        // then the loading row.
        listAdapter = new IndexWithSubtitlesAdapter(getActivity(), this::onItemClick);
		concatAdapter.addAdapter(listAdapter);
        adapter = new ViewListAdapter(getAppContext());
        adapter.addView(ViewUtil.ListItemBuilder.create(getAppContext(), getString(StringIds.loading) + "...").build());
        concatAdapter.addAdapter(adapter);
		initLoader();
	}

	private void initLoader() {
        LoaderManager.getInstance(this).initLoader(0, null, this);
	}

	@Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		switch (id) {
		case 0:
			// Rows are sorted by sort order, then name index, then last name, then name, with both
			// names compared case-insensitively; any id other than 0 gets null.
			return EventType.queryEventTypes(getActivity(), categorySerial, parentSerial, includeHidden, "sort_order", "name_index", "name_last COLLATE NOCASE", "name COLLATE NOCASE" );

		}
		return null;
	}

	@Override
	public void onViewCreated(View view,
			Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
    public SyncMode getScope() {
        // Replaces the base class's INDEPENDENT scope.
        return SyncMode.MASTER;
    }
	
	
}
