package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.view.PagerSlidingTabStrip;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;

import analytics.Nav;

import app.util.TabStripStyler;

/**
 * Base class for tab pager fragments
 */
public abstract class TabPagerFragment extends LifecycleFragment implements ViewPager.OnPageChangeListener {

    /**
     * The view pager
     */
    protected ViewPager viewPager;

    /**
     * The tab strip
     */
    protected PagerSlidingTabStrip tabStrip;

    /**
     * The adapter
     */
    protected PagerAdapter pagerAdapter;

    /**
     * Inflate the pager layout
     * @param inflater the inflater
     * @param container the container
     * @param savedInstanceState the saved instance
     * @return
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The view is inflated with a null parent, so layout params from the layout root are not
        // applied.
        return inflater.inflate(ResourceIds.H0, null);
    }

    /**
     * Set up the view pager
     * @param v the view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(final View v, final Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        setupViewPager(v);
    }

    /**
     * Returns the fragment at the given position
     *
     * @param position the position
     * @return the fragment or null
     */
    @Nullable
    public Fragment getFragmentAt(final int position) {
        // This branch is taken when the adapter is a FragmentStatePagerAdapter; instantiateItem is expected to return
        // the fragment for that position. Otherwise the fragment is looked up by the tag built in
        // makeFragmentTag. Either path can give null.
        if (pagerAdapter instanceof androidx.fragment.app.FragmentStatePagerAdapter) {
            return (Fragment) pagerAdapter.instantiateItem(viewPager, position);
        } else {
            final String tag = makeFragmentTag(viewPager.getId(), position);
            return getChildFragmentManager().findFragmentByTag(tag);
        }
    }

    /**
     * Create the pager adapter
     *
     * @return the pager adapter
     */
    protected abstract PagerAdapter createPagerAdapter();

    /**
     * Set up the view pager and the tab strip
     *
     * @param v
     */
    protected void setupViewPager(View v) {
        pagerAdapter = createPagerAdapter();

        // find the primary view pager
        viewPager = v.findViewById(ResourceIds2.e7);
        viewPager.setAdapter(pagerAdapter);

        // set up the sliding tab strip
        tabStrip = getView().findViewById(ResourceIds2.N5);

        // apply the default tab strip style
        TabStripStyler.applyDefaultTabStyle(tabStrip);

        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(this);

        // if the arguments hold a selected tab position, select that tab
        if (getArguments() != null && getArguments().containsKey("KEY_SELECTED_TAB_POSITION")) {
            final int tabToSelect = getArguments().getInt("KEY_SELECTED_TAB_POSITION", 0);
            viewPager.setCurrentItem(tabToSelect);
        }

        // if one tab is selected in a nav, set that one as active
        final Nav localPerformance = getNavigation();
        if (localPerformance != null) {
            final int selectTab = localPerformance.getSelectedTab();
            if (selectTab > -1) {
                viewPager.setCurrentItem(selectTab);
            }
        }

        // only show the tab strip if we more than 1 option
        // in the pager
        if (pagerAdapter.getCount() > 1) {
            tabStrip.setVisibility(View.VISIBLE);
        } else {
            tabStrip.setVisibility(View.GONE);
        }

        // make sure we resize the tabs
        tabStrip.setShouldExpand(true);
    }

    /**
     * Builds the tag for the fragment contained inside of this pager
     *
     * @param viewId
     * @param id
     * @return
     */
    public static String makeFragmentTag(int viewId, int id) {
        // "android:switcher:" plus the view id and the position, for example view 42 at position 1
        // gives "android:switcher:42:1". getFragmentAt searches by this format.
        return "android:switcher:" + viewId + ":" + id;
    }

    /**
     * We don't do anything here
     * @param position
     */
    @Override
    public void onPageSelected(final int position) {
    }

    /**
     * We don't do anything here
     *
     * @param state
     */
    @Override
    public void onPageScrollStateChanged(final int state) {
    }

    /**
     * We don't do anything here
     *
     * @param position
     * @param offset
     * @param positionOffsetPixels
     */
    @Override
    public void onPageScrolled(final int position, final float offset, final int positionOffsetPixels) {
    }

    /**
     * Returns the current pager fragment
     *
     * @return null if not set
     */
    @Nullable
    public Fragment getCurrentFragment() {
        return getFragmentAt(viewPager.getCurrentItem());
    }
}
