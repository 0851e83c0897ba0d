/*
 * Hosts a view pager of child fragments under a sliding tab strip, with tabs configured from the
 * navigation target. onCreate builds a TabsConfigLoader when a nav is present. onViewCreated links
 * the adapter, pager and strip, styles the strip, then lets that loader fill the tabs. Sync mode
 * events go to every child fragment that implements BackHandler, and back presses go to the
 * current page.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.view.PagerSlidingTabStrip;

import analytics.Nav;

import app.adapter.BackHandler;

import app.adapter2.TabFragmentAdapter;

import app.content.Theme;

import app.model.SyncMode;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsOne;

import app.ui.TabsConfigLoader;

import app.util.TabStripStyler;

public class TabbedFragment extends LifecycleFragment {
    /**
     * Stays null when there is no navigation, and then no tabs are loaded.
     */
    private TabsConfigLoader tabHelper = null;
    private TabFragmentAdapter pagerAdapter;

    @Override
    public void onEvent(SyncMode mode) {
        super.onEvent(mode);

        // check for child events
        for (final Fragment f : getChildFragmentManager().getFragments()) {
            // Each child fragment that implements BackHandler gets the event, not only the page on
            // screen.
            if (f instanceof BackHandler) {
                ((BackHandler) f).onEvent(mode);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        final Nav nav = getNavigation();
        if (nav != null) {
            this.tabHelper = new TabsConfigLoader(nav);
        }
    }

    @Override
    public boolean onBackPressed() {
        // pagerAdapter is set in onViewCreated, so this assumes the view exists. A BackHandler
        // page's answer is returned as it is, and the default handling is skipped even when that
        // answer is false.
        final Fragment f = pagerAdapter.getCurrentFragment();
        if (f instanceof BackHandler) {
            return ((BackHandler) f).onBackPressed();
        }

        // default
        return super.onBackPressed();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // pager view
        final ViewPager pager = (ViewPager) view.findViewById(ResourceIds2.viewPager);

        // tab strip
        final PagerSlidingTabStrip strip = (PagerSlidingTabStrip) view.findViewById(
                ResourceIds2.tabStrip);

        // create and assign the adapter
        this.pagerAdapter = new TabFragmentAdapter(this.getChildFragmentManager());
        // The adapter, pager and strip are all linked and styled before tabHelper.load receives
        // them.
        pager.setAdapter(this.pagerAdapter);

        // set the viewpager
        strip.setViewPager(pager);

        // set a continuous strip
        strip.setShouldExpand(true);

        // setup the default style
        TabStripStyler.
                applyDefaultTabStyle(strip);

        // check for tabs config
        if (tabHelper != null) {
            // tab helper class
            tabHelper.
                    load(pagerAdapter, pager, strip);
        }

        view.setBackgroundColor(Integer.valueOf(Theme.getColor(getContext(), ResourceIdsOne.background)));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        return inflater.inflate(ResourceIds.tabPager, container, false);
    }
}
