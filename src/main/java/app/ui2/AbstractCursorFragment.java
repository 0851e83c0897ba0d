/*
 * Extends BaseAdListFragment for cursor-loader lists with a selection index and access to the app
 * context, and does nothing on loader reset.
 */
package app.ui2;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;

import analytics.Nav;

/**
 * Base of the list screens fed by a cursor loader: the list with its empty state from
 * BaseAdListFragment, the row position last chosen, and the screen's navigation as read from its
 * arguments (available before onCreate).
 */
public abstract class AbstractCursorFragment extends BaseAdListFragment {

    /** Position (without header rows) of the row last opened, -1 when none. */
    protected int selectedPosition = -1;

    /**
     * Shows the empty state again, for the sync state given (its texts may depend on it).
     */
    public void refreshEmptyState(boolean isSynced) {
        showEmptyState(getView());
    }

    public Context getAppContext() {
        // Returns the Controller's application context, not this fragment's own context.
        return Controller.getAppContext();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
