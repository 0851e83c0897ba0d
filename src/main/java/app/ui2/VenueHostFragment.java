/*
 * Container fragment that builds a FrameLayout holding a FragmentContainerView. On first creation
 * it sets the current map region from the navigation and commits a VenueMapFragment child with the
 * same arguments; after recreation it looks up the existing child instead. When configured, it
 * adds a venue list menu item that posts a NavCommand to "/venues" or "/venue_category". It is
 * registered on the EventBus between onResume and onPause, tracks a screen view on each resume,
 * forwards permission results to the child and reports busy from the child.
 */
package app.ui2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.adapter.MapEventListener;
import app.config2.AccessibilityStrings;
import app.config2.AppConfig;
import app.content.MapRegion;
import app.content.Theme;
import app.content.VenueCategory;
import analytics.Nav;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsOne;
import app.resources.ResourceIdsTwo;
import app.screens.MapsScreenView;
import app.screens.ScreenTracker;

import app.bus.EventBus;

import app.nav.NavCommand;

public class VenueHostFragment extends LifecycleFragment
{
    /**
     * Set in onViewCreated, either newly created or found in the child fragment manager after
     * recreation.
     */
    private Fragment childFragment;

    protected void trackScreenView()
    {
        Nav nav = getNavigation();
        Context ctx = getContext();

        // The screen view is tracked only when both a navigation and a context are present.
        if(nav != null && ctx != null)
        {
            ScreenTracker.trackScreenViewAsync(new MapsScreenView(nav));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        if(AppConfig.isShowMapVenueList())
        {
            // The icon is tinted with the action bar icon colour. The item uses menu order 10 and
            // shows its text beside the icon only when configured.
            Drawable drawable = ContextCompat.getDrawable(requireContext(), ResourceIdsTwo.venueListIcon);

            // Tint.
            Theme.tintDrawable(getAppContext(), drawable, ResourceIdsOne.actionBarIconColor);

            // Add venues.
            MenuItem item = menu.add(Menu.NONE, ResourceIds2.menuVenueList, 10, AccessibilityStrings.actionbarVenueListText()).setIcon(drawable).setOnMenuItemClickListener(item1 -> onVenuesItemClick(item1));

            if (AppConfig.isActionbarShowVenueListText())
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
            else
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final FrameLayout rootView = new FrameLayout(requireContext());

        // Fixed ids on the root and the container let the child fragment manager find the child
        // again after recreation.
        rootView.setId(ResourceIds2.fragmentRoot);

        FragmentContainerView view = new FragmentContainerView(requireContext());

        view.setId(ResourceIds2.childFragmentContainer);

        rootView.addView(view);

        return rootView;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Unregisters here to pair with the registration in onResume.
        EventBus.unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(childFragment != null)
        {
            // The child's permission results are forwarded from here.
            childFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Track.
        trackScreenView();

        EventBus.register(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        final FragmentManager fm = getChildFragmentManager();

        // After recreation the child fragment manager restores the child on its own, so the child
        // is only looked up; committing a new one would add a second child.
        if(savedInstanceState == null)
        {
            // Get the nav.
            Nav nav = getNavigation();

            // Set the current map region.
            if (nav != null && nav.getRegion() > -1)
            {
                MapRegion.setCurrentMapRegionSerial(nav.getRegion());
            }

            // Create the transaction.
            FragmentTransaction transaction = fm.beginTransaction();

            // Create the child fragment.
            this.childFragment = createChildFragment();

            // Put the fragment in the container.
            transaction.replace(ResourceIds2.childFragmentContainer, this.childFragment);

            // Apply the transaction.
            transaction.commit();
        }
        else
        {
            // Re-attach the existing child.
            this.childFragment = fm.findFragmentById(ResourceIds2.childFragmentContainer);
        }
    }

    /**
     * The child receives the same arguments Bundle as this fragment, so it sees the same
     * navigation.
     */
    protected Fragment createChildFragment()
    {
        // The args.
        Bundle args = getArguments();

        // Create the fragment.
        Fragment fragment = new VenueMapFragment();

        // Set the args.
        fragment.setArguments(args);

        return fragment;
    }

    protected void openVenues()
    {
        // Target url.
        String targetUrl = VenueCategory.isCategoryTableEmpty(getAppContext()) || AppConfig.isMapForceVenueList() ? "/venues" : "/venue_category";

        // The event.
        EventBus.post(new NavCommand(new Nav(targetUrl)));
    }

    private boolean onVenuesItemClick(@NonNull MenuItem item)
    {
        openVenues();

        // Handled.
        return true;
    }

    @Override
    public boolean isBusy()
    {
        // Checks if the child fragment is busy.
        return childFragment != null ? ((MapEventListener)childFragment).isBusy() : false;
    }
}
