/*
 * Hosts a search box above a pager of result tabs and sends the current query to the visible tab.
 * Typing schedules a delayed handler message, while submitting, switching pages or tabs becoming
 * ready send one at once; each new request first removes any pending one. The handler sends the
 * query to the tab on the current page. The query text comes from saved state or the navigation,
 * is kept across configuration changes, and is replayed into the search view when the menu is
 * built and on each resume.
 */
package search;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.view.PagerSlidingTabStrip;

import java.util.List;

import app.adapter.BackHandler;

import analytics.Nav;

import app.config2.AppConfig;

import app.model.SyncMode;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;

import searchtabs.SearchTab;

import app.ui2.LifecycleFragment;

import app.util.AppUtils;
import app.util.TabStripStyler;

/**
 * Search fragment
 *
 */
public class SearchFragment extends LifecycleFragment implements ViewPager.OnPageChangeListener, SearchView.OnQueryTextListener, SearchTabsAdapter.TabsListener {
    /**
     * Bundle key for the query text, prefixed with the class name so it does not collide with
     * other keys in the saved state.
     */
    private final String searchTextExtra = SearchFragment.class.getName() + ".EXTRA_SEARCH_TEXT";

    protected ViewPager viewPager;
    protected PagerSlidingTabStrip tabStrip;
    protected SearchView searchView;
    protected SearchTabsAdapter tabsAdapter;
    protected SearchTabsController tabsController;
    /**
     * Sole message code used by the handler; scheduling, running and cancelling all key on it.
     */
    private final int menuId = 1;
    protected String searchText = "";

    /**
     * Runs on the looper of the thread that creates the fragment; each message sends the current
     * query to the tab on the visible page, and does nothing if that tab is not instantiated yet.
     */
    @SuppressLint("HandlerLeak")
    protected final Handler handler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == SearchFragment.this.menuId) {
                SearchTab tab = SearchFragment.this.tabsAdapter.findFragmentAt(viewPager.getCurrentItem());
                if (tab != null) {
                    String searchText = SearchFragment.this.searchText;
                    // A query shorter than the configured minimum is sent as empty: with a minimum
                    // of 3, "ab" becomes "" while "abc" passes unchanged.
                    searchText = searchText == null || searchText.length() < AppConfig.getSearchMinimumCharacterLength() ? "" : searchText;
                    tab.setQuery(searchText);
                }
            }
        }
    };

    /**
     * Executes search right away
     *
     */
    private void applyQuery(String query) {
        // Update search view
        SearchFragment.this.searchView.setQuery(query, false);
        // Expands the search view so the applied query is visible.
        SearchFragment.this.searchView.setIconified(false);
        // hide keyboard
        SearchFragment.this.searchView.clearFocus();
        // Sends the query right away instead of waiting for the typing delay that setQuery's text
        // change would otherwise schedule.
        SearchFragment.this.runSearch();
    }


    /**
     * Enqueue query, to be executed in specified time.
     *
     */
    protected void scheduleSearch(long delay) {
        // always cancel
        cancelSearch();
        // schedule search
        handler.sendEmptyMessageDelayed(this.menuId, delay);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        this.searchText = newText;
        // The configured delay is in seconds: 0.5 becomes 500 ms. Each keystroke cancels the
        // pending message and restarts the wait, so only a pause in typing triggers a search.
        this.scheduleSearch((long) (AppConfig.getSearchAutomaticExecutionDelay() * 1000.0f));
        return true;
    }

    /**
     * Submit query
     *
     */
    protected void submitQuery(String query) {
        // A null search view or an empty query is ignored, so nothing is applied before the menu
        // exists.
        if (this.searchView != null && AppUtils.isNotEmpty(query)) {
            // apply the query once the search view has been laid out
            final SearchFragment self = this;
            final String finalQuery = query;
            // Posting defers applyQuery until the search view has run its pending layout work.
            this.searchView.post(() -> self.applyQuery(finalQuery));
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // rerun search immediately
        this.searchText = query;
        this.runSearch();
        // Returning false lets the SearchView carry out its own default submit handling after the
        // search has been sent.
        return false;
    }

    @Override
    public void onEvent(SyncMode syncMode) {
        // Only children that implement BackHandler receive the sync mode; other child fragments
        // are skipped.
        super.onEvent(syncMode);

        // propagate the event to all child fragments
        List<Fragment> children = getChildFragmentManager().getFragments();
        for (Fragment child : children) {
            if (child instanceof BackHandler) {
                BackHandler backHandler = (BackHandler) child;
                backHandler.onEvent(syncMode);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setHasOptionsMenu(true);

        // Falls back to a plain "/search" navigation so the tabs controller always has one to read
        // tabs from.
        Nav navigation = this.getNavigation();
        if (navigation == null) {
            navigation = new Nav("/search");
        }

        this.tabsController = new SearchTabsController(navigation);

        // Saved state takes precedence over the navigation, so text typed before a configuration
        // change survives it.
        if (savedInstanceState != null) {
            // read search text from saved state
            this.searchText = savedInstanceState.getString(this.searchTextExtra, this.searchText);
        } else {
            // read search text from navigation
            this.searchText = navigation.getSearchQuery();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The search view lives in the options menu, so it stays null until the menu is created;
        // several methods check for that.
        MenuItem searchItem = menu.findItem(ResourceIds2.searchAction);
        if (searchItem != null) {
            this.searchView = (SearchView) searchItem.getActionView();
            if (this.searchView != null) {
                this.searchView.setSearchableInfo(null);
                this.searchView.setOnQueryTextListener(this);
                if (AppUtils.isNotEmpty(this.searchText)) {
                    // Replays a query that was restored or passed in through the navigation into
                    // the new search view.
                    this.submitQuery(this.searchText);
                }
            }
        }
    }

    @Override
    public boolean isBusy() {
        // Delegates to the visible tab when one is instantiated; findFragmentAt also marks that
        // tab active.
        SearchTab tab = this.tabsAdapter.findFragmentAt(this.viewPager.getCurrentItem());
        if (tab != null) {
            return tab.isBusy();
        } else {
            return super.isBusy();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Pages whose fragment has not been instantiated yet trigger no search.
        SearchTab tab = this.tabsAdapter.findFragmentAt(position);
        if (tab != null) {
            this.runSearch();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any pending search and detaches the listener, so the fragment sends no queries
        // while paused.
        this.cancelSearch();
        if (this.searchView != null) {
            this.searchView.setOnQueryTextListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is put back on every resume; an empty query is not resubmitted.
        if (this.searchView != null) {
            this.searchView.setOnQueryTextListener(this);
            // Puts the stored query back into the search view and sends it to the visible tab
            // again.
            this.submitQuery(this.searchText);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save search text
        outState.putString(this.searchTextExtra, this.searchText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.searchFragment, container, false);
    }

    /**
     * Have the adapter refresh the fragment for this page...
     *
     */
    protected void runSearch() {
        // Sends the message without delay, but the handler still runs it on a later turn of the
        // looper, not inside this call.
        this.cancelSearch();
        handler.sendEmptyMessage(this.menuId);
    }

    private void refreshCurrentTab() {
        // Reuses the page-selected path so the visible tab gets the current query.
        this.onPageSelected(this.viewPager.getCurrentItem());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // tabs
        this.viewPager = view.findViewById(ResourceIds2.searchPager);
        this.tabStrip = view.findViewById(ResourceIds2.searchTabs);

        // tabs-adapter
        this.tabsAdapter = new SearchTabsAdapter(this.getChildFragmentManager());
        this.tabsAdapter.setListener(this);
        // The fragment listens both to the adapter, for onTabsReady, and to the pager, for page
        // changes.
        this.viewPager.setAdapter(this.tabsAdapter);
        this.viewPager.addOnPageChangeListener(this);

        // tab strip
        this.tabStrip.setViewPager(this.viewPager);
        // Makes the tabs stretch to fill the strip's width.
        this.tabStrip.setShouldExpand(true);
        TabStripStyler.applyDefaultTabStyle(this.tabStrip);

        // tab controller
        this.tabsController.loadTabs(this.tabsAdapter, this.viewPager, this.tabStrip);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // not implemented
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // not implemented
    }

    @Override
    public void onTabsReady() {
        final SearchFragment self = this;
        // Posted so the refresh runs after the pager has finished its current update and the tab
        // fragments are registered.
        this.viewPager.post(() -> self.refreshCurrentTab());
    }

    protected void cancelSearch() {
        // Removes only the pending search message; other handler messages stay queued.
        this.handler.removeMessages(this.menuId);
    }
}
