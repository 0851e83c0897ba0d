/*
 * Backs the search pager with one fragment per tab navigation. getItem builds a fragment from the
 * tab's Nav and keeps it only if it is a SearchTab. instantiateItem records each page's fragment
 * tag, and findFragmentAt uses that tag to fetch the live fragment from the fragment manager. The
 * listener hears once, at the end of the first pager update, that the tabs are ready.
 */
package search;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import analytics.Nav;

import searchtabs.SearchTab;

import app.util.AppUtils;

public class SearchTabsAdapter extends FragmentPagerAdapter {
    private final FragmentManager fragmentManager;
    private List<Nav> tabs = new ArrayList<>();
    private final SparseArray<String> tabNames = new SparseArray<>();

    private boolean notified = false;

    private TabsListener listener;

    public SearchTabsAdapter(FragmentManager fm) {
        super(fm, 1);
        this.fragmentManager = fm;
    }

    public void setTabs(List<Nav> tabs) {
        if (tabs != null) {
            // The caller's list is kept by reference, not copied.
            this.tabs = tabs;
        } else {
            this.tabs.clear();
        }

        notifyDataSetChanged();
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);

        // Fires only on the first finishUpdate of this adapter, so a listener set after that first
        // update is never told.
        if (!this.notified) {
            this.notified = true;
            if (this.listener != null) {
                this.listener.onTabsReady();
            }
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Nav tab = getTab(position);

        return tab != null ? tab.getTitle() : "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
    	
    	// The recorded tag is the fragment manager's tag for the page, which findFragmentAt needs
    	// later to find the fragment again.
    	Fragment frag = (Fragment)super.instantiateItem(container, position);
    	if (frag != null) {
    		this.tabNames.put(position, frag.getTag());
    	}

        return frag;
    }

    @Override
    public Fragment getItem(int position) {
        Nav tab = getTab(position);

        Fragment fragment = null;

        if (tab != null) {
            fragment = tab.createFragment();
            // Fragments that are not SearchTabs are discarded, and so are tabs whose position is
            // out of range.
            if (!(fragment instanceof SearchTab)) {
                fragment = null;
            }
        }

        return fragment;
    }

    /**
     * Returns the {@link Fragment} registered at a position in an
     * adapter if one is currently active, marking it as active.
     *
     */
    public SearchTab findFragmentAt(int position) {
    	// Stays empty for a position until instantiateItem has run for it, and then the method
    	// returns null.
    	String tabName = this.tabNames.get(position);
        if (AppUtils.isNotEmpty(tabName)) {
        	Fragment frag = this.fragmentManager.findFragmentByTag(tabName);
        	if (frag instanceof SearchTab) {
        		SearchTab st = (SearchTab)frag; 
        		st.setActive(true);
        		return (SearchTab)frag;
        	}
        }

        return null;
    }

    public Nav getTab(int position) {
        // Out-of-range positions, including any position when there are no tabs, give null instead
        // of throwing.
        return (position < 0 || position >= this.tabs.size()) ? null : this.tabs.get(position);
    }

    public void setListener(TabsListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return this.tabs.size();
    }

    public interface TabsListener {
        void onTabsReady();
    }
}
