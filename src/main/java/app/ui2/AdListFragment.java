/*
 * Shows an ad-backed list screen whose empty state has a title, message and icon taken from string
 * and theme resources. onViewCreated finds the list in the inflated layout, builds the empty view
 * from the three getEmpty hooks and makes it visible. onStart and onStop then handle the list's
 * ads and this fragment's event bus registration for the time the screen is started.
 */
package app.ui2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.view.AzimovAdListView;
import com.selbero.azimov.view.emptyview.EmptyView;

import app.content.Theme;
import app.bus.EventBus;
import analytics.Nav;
import res.LayoutIds;
import app.resources.ResourceIdsTwo;
import app.resources.StringIds;
import res.ViewIds;
import app.util.AppUtils;

public class AdListFragment extends LifecycleFragment {

    protected AzimovAdListView adListView;

    @Override
    public void onStart() {
        super.onStart();

        if (adListView != null) {
            adListView.pauseAds();
        }
        EventBus.register(this);

    }

    @Override
    public void onStop() {
        EventBus.unregister(this);
        if (adListView != null) {
            adListView.destroyAds();
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

		// The layout inflated in onCreateView must contain this id, and the empty view must sit
		// inside the list view, because both lookups are used without a null check.
		this.adListView = view.findViewById(ViewIds.adListView);
		
		EmptyView emptyView = adListView.findViewById(ViewIds.emptyView);
		EmptyView.Builder.of(emptyView)
		.message(getEmptyMessage())
		.title(getEmptyTitle())
		.icon(getEmptyIcon())
		.build()
		;
		
		adListView.setEmptyView(emptyView);
    	adListView.setEmptyState(0);
    	adListView.setEmptyViewVisible(true);
    	
    	
    }
   
	/**
	 * Falls back to "favorites" when there are no navigation arguments or their ad page is empty,
	 * so callers get a non-empty filter.
	 */
	protected String getListFilter() {
		Nav nav = getNavigation();
		if (nav != null) {
			String filter = nav.getAdPage();
			if (AppUtils.isNotEmpty(filter)) {
				return filter;
			}
		}
		return "favorites";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(LayoutIds.adListFragment, container, false);
	}
	
	
	public Drawable getEmptyIcon() {
        return  Theme.DrawableLookup.of(getActivity()).withResId(ResourceIdsTwo.emptyListIcon).build();
	
	}

	    public String getEmptyTitle() {
	        return getString(StringIds.emptyListTitle);
	    }

	    public String getEmptyMessage() {
	        return getString(StringIds.emptyListMessage);
    
	    }
}
