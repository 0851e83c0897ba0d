/*
 * Loads the venues whose category id is read from the navigation target. setUpViews adds a
 * subtitle row, appends the venue adapter, hides the list and starts loader 0. Each delivered
 * cursor is swapped in and the list is shown. A menu item opens the map, tapping a venue routes to
 * it and records its row position, and each resume logs a screen view.
 */
package app.ui2;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;

import androidx.loader.content.Loader;

import app.adapter2.VenueCursorAdapter;
import app.config2.AccessibilityStrings;
import app.config2.AppConfig;
import app.content.Theme;
import app.content.Venue;
import app.content.VenueCategory;
import app.model.SyncMode;
import app.resources.ResourceIdsOne;
import app.resources.ResourceIdsTwo;
import app.resources.StringIds;
import app.screens.ScreenTracker;
import app.screens.VenueListScreenView;
import app.util.ActionRouter;
import app.util.SqlCursorLoader;
import app.util.ViewUtil;

import analytics.Nav;

/**
 * Fragment that lists the venues of a category.
 */
public class ItemDetailFragment extends AbstractCursorFragment {

    private VenueCursorAdapter itemClickAdapter;

    /**
     * -1 means no category was given. updateSubtitle then uses a generic string, and the loader
     * receives -1 as its category id.
     */
    private long selectedId = -1;

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle args) {
        // Only loader 0 is served; any other id gets null.
        if (i == 0) {
            return this.createLoader();
        }
        return null;
    }

    protected SqlCursorLoader createLoader() {
        return Venue.venuesByCategoryLoader(getActivity(), selectedId);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
    }

    /**
     * initLoader reuses an existing loader 0 and its data instead of restarting it.
     */
    protected void restartLoader() {
        androidx.loader.app.LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    private void onItemClicked(View v) {
		// The tag must be a Long id set by the adapter, and ids of 0 or less are ignored. For
		// example, with one header view a row at list position 4 is stored as selectedPosition 3.
		long id = (long) v.getTag();
		if (id > 0) {
			// update selected item, not counting the header views
			selectedPosition = getListView().getPositionForView(v);
			selectedPosition-=getListView().getHeaderViewsCount();
			openPerson(id);
		}
	}
	
	protected void openPerson(long id) {
		ActionRouter.refresh(new Venue(id));
	}

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (itemClickAdapter != null) {
            itemClickAdapter.swapCursor(null);
        }
    }

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		this.itemClickAdapter.swapCursor(data);

        if (this.isResumed()) {
            this.setListShown(true);
        } else {
            this.setListVisible(true);
        }

		super.onLoadFinished(loader, data);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
  
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Nav params = getNavigationTarget();
        if (params != null) {
            String cat = params.getCategory();
            if (!TextUtils.isEmpty(cat)) {
                // The id is set before super.onActivityCreated runs. A non-numeric category makes
                // parseLong throw NumberFormatException.
                selectedId = Long.parseLong(cat);
            }
        }
        super.onActivityCreated(savedInstanceState);
    }
	 
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        addMenuItems(menu);
    }

    protected void addMenuItems(Menu menu) {        
    	Drawable menuIcon = ContextCompat.getDrawable(getContext(), ResourceIdsTwo.H);		 
         Theme.tintDrawable(getContext(), menuIcon, ResourceIdsOne.d);
             
         // The map item always shows as an action; configuration decides whether its text appears
         // beside the icon.
         MenuItem menuItem = menu.add(AccessibilityStrings.actionbarVenueMapText()).setIcon(menuIcon).setOnMenuItemClickListener(this::onMapMenuClicked);
         if (AppConfig.isActionbarShowVenueMapText()) {
             menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
         } else {
             menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
         }
     }
 
     private boolean onMapMenuClicked(MenuItem menuItem) {
         openMap();
         // Returning false does not consume the click, so normal menu dispatch still runs after
         // the map opens.
         return false;
     }

    protected void openMap() {
        ActionRouter.routeDefault(new Nav("/map"));
    }

    @Override
    public SyncMode getScope() {
        return SyncMode.MASTER;
    }

    protected void updateSubtitle() {
    	String category = null;
        // With no category the StringIds.l0 string is used. A category whose name lookup returns
        // null adds no subtitle at all.
        if (selectedId == -1) {
        	category = this.getString(StringIds.l0);
        } else {
            category = VenueCategory.getCategoryName(getContext(), selectedId);
        }
    	
    	if (category != null) {
            if (AppConfig.isSubcategoryListHeadersEnabled()) {
                // With list headers enabled, the row shows the category above its parent; a parent
                // id of 0 leaves the second line null.
                long parentCategoryId = VenueCategory.getCategoryRowId(selectedId);
                String parentCategory = null;
                if (parentCategoryId != 0) {
                    parentCategory = VenueCategory.getCategoryName(getContext(), parentCategoryId);
                }
                View subtitle = ViewUtil.createTwoLineView(getActivity(), category, parentCategory);
                concatAdapter.addView(subtitle);
            } else {
                View subtitle = ViewUtil.DialogBuilder.fromText(this.getActivity(), category).build();
                concatAdapter.addView(subtitle);
            }
        }
    }           

	protected void setupAdapter() {
		itemClickAdapter = new VenueCursorAdapter(this, this::onItemClicked);
		concatAdapter.addAdapter(itemClickAdapter);
	}

    @Override
    public void onResume() {
        super.onResume();
        trackScreenView();
    }        

    protected void trackScreenView() {
    	// Skipped while detached or when there is no navigation.
    	if (getNavigation() == null || getContext()==null)
    		return;    	    		    			
    	
    	ScreenTracker.trackScreenViewAsync(new VenueListScreenView(getNavigation()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save the selected position
        outState.putInt("position", selectedPosition);
    }
    
    @Override
    public void setUpViews() {
        // Order matters here: the subtitle is added to concatAdapter before the venue adapter so
        // it sits above the rows, and the list stays hidden until the first load finishes.
        super.setUpViews();
        this.updateSubtitle();
        this.setupAdapter();
        this.setListShown(false);
        this.restartLoader();
    }
}
