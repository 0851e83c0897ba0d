/*
 * Lists event type categories through the base ad list. When sponsors are shown up front, it moves
 * the sponsor category's event types into a separate section. The sponsor category's serial is
 * looked up once. It is then used both to leave that category out of the main query and to load
 * its event types with loader 1 into an extra adapter, which is added to the list's adapter.
 * Results from loader 1 go to that section, and every result also reaches the base class.
 */
package app.ui2;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.adapter2.IndexWithSubtitlesAdapter;
import app.screens.EntityListScreenView;
import app.screens.ScreenTracker;
import app.config2.AccessibilityStrings;
import app.config2.AppConfig;
import app.content.EventType;
import app.content.EventTypeCategory;
import app.content.ModelDatabase;
import app.util.SqlCursorLoader;
import app.util.ViewUtil;

/**
 * Lists event type categories. When sponsors are shown up front, the events
 * of the sponsor category are listed in a separate section.
 */
public class SerialEventsFragment extends BaseAdListFragment2 {
    
    
    private IndexWithSubtitlesAdapter serialAdapter;
    
    private Integer serialCategoryId;
    
    private int getSerialCategoryId() {
    	// null means the serial hasn't been looked up yet. A missing sponsor category stores -1,
    	// so the query runs at most once per fragment.
    	if (this.serialCategoryId == null) {
	        // find the serial category first
	        this.serialCategoryId = ModelDatabase.getDatabaseWrapper().getInteger("event_type_category", "serial", "name=?", new String[] { AppConfig.getSponsorsCategoryName() }, null, null, null, -1);
    	}
    	return this.serialCategoryId;
    }
    
    @Override
    protected SqlCursorLoader createCursorLoader(long parentId, long rootId, String filter, boolean inverseExceptionFilter) {
        String exception = null; 
        // Only the top level (rootId -1) leaves out the sponsor category. For example, a serial of
        // 7 appends " AND cat.serial != 7" to the query.
        if (isSerialsAllowed() && rootId == -1) {
        	 exception = " AND cat.serial"
	        + " != " + getSerialCategoryId();
        }
        return EventTypeCategory.buildQuery(getActivity(), parentId, rootId, inverseExceptionFilter, exception);
    }   
    
    
    /* (non-Javadoc)
	 * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if (id != 1) {
			return super.onCreateLoader(id, args);
		}

        // Loads the event types of the sponsor category, ordered by sort order, then by last name
        // and name ignoring case.
        int categoryId = getSerialCategoryId();
        return EventType.queryEventTypes(getContext(), categoryId, -1L, false,
                "sort_order", "name_last COLLATE NOCASE", "name COLLATE NOCASE");
	}

	@Override
	public void initializeView() {
		super.initializeView();
		initSerialAdapter();
	}
    
	@Override
	protected void loadData() {
		super.loadData();
		
		// Loader 1 starts only for a positive serial, so the -1 of a missing category never
		// reaches onCreateLoader.
		if (isSerialsAllowed() && getSerialCategoryId() > 0) {
			// load the serial events if allowed
	        LoaderManager loaderManager = LoaderManager.getInstance(this);
	        loaderManager.initLoader(1, null, this);
		}
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId() == 1) {
			// serial events
			if (serialAdapter != null) {
				serialAdapter.swapCursor(data);
			}
		}
        super.onLoadFinished(loader, data);
	}
    
	protected void initSerialAdapter() {
		if (!isSerialsAllowed()) {
			return;
		}
		if (getSerialCategoryId() < 0) {
			return;
		}
		
		// setup adapter for serial/featured events
		this.serialAdapter = new IndexWithSubtitlesAdapter(getActivity());
        // The sponsor section, with its header, is added to the inherited adapter.
        adapter.addAdapter(serialAdapter);
        serialAdapter.setHeaderText(AccessibilityStrings.detailEventTypeHeaderSponsor());
	}


    protected void postRefreshEvent() {
        // Screen views are tracked only when navigation names an ad page.
        if (getNavigation() != null && getNavigation().getAdPage() != null) {
            ScreenTracker.trackScreenViewAsync(new EntityListScreenView(getNavigation()));
        }
    }
    
	@Override
	public void onResume() {
		super.onResume();
		postRefreshEvent();
	}
	
    private Boolean isSerialsAllowed() {
        return AppConfig.isShowSponsorsUpfront();
    }
    
    @Override
    protected Class getCategoryClass() {
        // Returns the runtime class, so a subclass reports its own class.
        return this.getClass();
    }

    @Override
    protected Drawable getIconDrawable() {
        return ViewUtil.getPlaceholder(getContext(), ViewUtil.PlaceholderType.INDEX);
    }
	
	@Override
	protected Class getItemClass() {
		return IndexListFragment.class;
	}


	@Override
	protected String getDefaultTitle() {
		return AccessibilityStrings.indexCategoryAllCellText(super.getDefaultTitle());
	}
    
	@Override
	protected String getTableName() {
		return "event_type_category";
	}
}
