package search;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import analytics.Nav;

import app.config2.AppConfig;

import app.ui2.TabsFragment;

import app.util.NavigationArgs;

/**
 * Nav factory that returns the search fragment for a navigation.
 *
 */
public class SearchTabFactory implements Nav.FragmentFactory {
    /**
     * Config picks the legacy tabs screen or the search screen, and both get the same navigation
     * arguments.
     */
    @Override
    public Fragment create(Nav navigation) {
        Fragment fragment;

        if (AppConfig.isSearchLegacyEnabled()) {
            fragment = new TabsFragment();
        } else {
            fragment = new SearchFragment();
        }

        // pass the navigation as fragment arguments
        Bundle args = new Bundle();
        // The navigation is written into a fresh bundle so the created fragment can rebuild it
        // from its arguments.
        NavigationArgs.toBundle(navigation, args);
        fragment.setArguments(args);
        return fragment;
    }
}
