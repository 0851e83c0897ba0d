/*
 * Hosts a search bar above either a tabbed pager of filter names or a single results list.
 * onCreate creates the SearchBarFragment and passes it this fragment's own arguments. On first
 * creation, onViewCreated adds the search bar and the lower fragment in one child transaction. In
 * the pager, each tab's title comes from the names array. Tab 0 opens results for -1, and every
 * other tab opens results for its own position.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;

import app.content.TopFilter;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;

import app.config2.AccessibilityStrings;
import app.config2.AppConfig;

/**
 * Hosts a search bar above either a tabbed pager of names or a single results list.
 */
public class TabsFragment extends LifecycleFragment {
    /**
     * Created in every onCreate, but added to the layout only when there is no saved state.
     */
    private SearchBarFragment pageFragment;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageFragment = SearchBarFragment.newInstance(AccessibilityStrings.searchPlaceholder());
        pageFragment.setArguments(getArguments());
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation, the child fragment manager restores the earlier children itself, so
        // adding them again would duplicate them.
        if (savedInstanceState == null && !pageFragment.isAdded()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(ResourceIds.search_bar_container, pageFragment);
            // With search enabled, the lower area is a pager of filter tabs; otherwise it is one
            // results list.
            if (AppConfig.isSearchEnabled()) {
                Fragment tabFragment = new ArrayPagerFragment();
                Bundle arguments = new Bundle();
                // Stored under the key that NamesPagerAdapter reads back in its constructor.
                arguments.putStringArray("KEY_ARRAY_NAMES", TopFilter.getTopFilterNames(true));
                tabFragment.setArguments(arguments);
                transaction.add(ResourceIds.tabs_container, tabFragment);
            } else {
                transaction.add(ResourceIds.tabs_container, new SearchResultsFragment());
            }
            transaction.commit();
        }
    }

    /**
     * Pager with one tab per name passed in the arguments
     */
    public static class ArrayPagerFragment extends TabPagerFragment {

        @Override
        protected androidx.viewpager.widget.PagerAdapter createPagerAdapter() {
            return new NamesPagerAdapter(getChildFragmentManager(), getArguments());
        }

        static class NamesPagerAdapter extends FragmentPagerAdapter {
            private final String[] names;

            NamesPagerAdapter(final FragmentManager fm, final Bundle args) {
                super(fm, 1);
                this.names = args.getStringArray("KEY_ARRAY_NAMES");
            }

            @Override
            public int getCount() {
                // The tab count is the number of names, and getPageTitle indexes the same array.
                return this.names.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return this.names[position];
            }

            @Override
            public Fragment getItem(final int position) {
                // Tab position maps to the results argument: 0 gives -1L, and 2 gives 2L.
                return SearchResultsFragment.newInstance(position == 0 ? -1L : position);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds2.fragment_tabs_search, container, false);
    }

    /**
     * Left empty, so this fragment adds no menu items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // do nothing
    }
}
