/*
 * Lists venue categories through the category-list hooks of its base class. It supplies the
 * venue_category table, a venue placeholder icon, the category query and ItemDetailFragment for
 * items. It adds a map action to the toolbar that routes to the /map navigation, and tracks a
 * venue list screen view on each resume.
 */
package app.ui2;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

import app.config2.AccessibilityStrings;
import app.config2.AppConfig;

import app.content.Theme;
import app.content.VenueCategory;

import app.resources.ResourceIdsOne;
import app.resources.ResourceIdsTwo;

import analytics.Nav;

import app.screens.ScreenTracker;
import app.screens.VenueListScreenView;

import app.util.ActionRouter;
import app.util.SqlCursorLoader;
import app.util.ViewUtil;

public class VenueCategoryFragment extends BaseAdListFragment2 {

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        addMapMenuItem(menu);
    }

    protected void addMapMenuItem(Menu menu) {
        // add the map menu item
        Drawable drawable = ContextCompat.getDrawable(getContext(), ResourceIdsTwo.mapIcon);
        app.content.Theme.tintDrawable(getContext(), drawable, ResourceIdsOne.mapIconTint);
        // openMap returns false, so the click is not marked as consumed and the usual menu
        // handling still runs.
        MenuItem m = menu.add(app.config2.AccessibilityStrings.actionbarVenueMapText()).setIcon(drawable).setOnMenuItemClickListener(VenueCategoryFragment::openMap);
        // show the text next to the icon if configured
        if (app.config2.AppConfig.isActionbarShowVenueMapText()) {
            // With the text setting on, the item shows its label next to the icon; otherwise only
            // the icon is always shown.
            m.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        } else {
            m.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    protected void postMapEvent() {
        Nav nav = getNavigation();

        if (nav != null && getContext() != null){
            ScreenTracker.trackScreenViewAsync(new VenueListScreenView(nav));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        postMapEvent();
    }

    private static boolean openMap(MenuItem item) {
        ActionRouter.routeDefault(new Nav("/map"));

        return false;
    }

    @Override
    protected Class<?> getCategoryClass() {
        // The runtime class, so a subclass reports itself.
        return getClass();
    }

    @Override
    protected SqlCursorLoader createCursorLoader(long theme, long parentRowId, String parentRef, boolean allVenues) {
        // Only parentRowId, parentRef and allVenues reach the query.
        return VenueCategory.queryCategories(getActivity(), parentRowId, parentRef, allVenues);
    }

    @Override
    protected Drawable getIconDrawable() {
        return ViewUtil.getPlaceholder(getContext(), ViewUtil.PlaceholderType.VENUE);
    }

    @Override
    protected String getTableName() {
        return "venue_category";
    }

    @Override
    protected Class<?> getItemClass() {
        return ItemDetailFragment.class;
    }
}
