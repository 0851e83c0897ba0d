/*
 * Lists the favourited venues, reusing ItemDetailFragment's list. Only the loader is replaced, so
 * it loads the venues whose serials are in the favourites.
 */
package app.ui2;

import app.favorites.VenueFavorites;
import app.util.SqlCursorLoader;

/**
 * The favourites screen's venue tab (MainTabsFragment): the favourited venues, listed as
 * ItemDetailFragment lists a category's.
 */
public class StatusFragment extends ItemDetailFragment {

    @Override
    protected SqlCursorLoader createLoader() {
        // The favourite serials are read each time a loader is created. The third argument is
        // passed as null.
        return VenueFavorites.createVenueLoader(getActivity(), VenueFavorites.getFavoriteSerials(), null);
    }
}
