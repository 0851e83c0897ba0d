/*
 * Fragment base that loads one cursor through the LoaderManager, passes it to the subclass's
 * adapter, and can put a login prompt in place of the list. The prompt appears when the arguments
 * set force_login and the sync manager holds no sync token. It is checked on resume and before
 * each empty-state refresh or update, and it hides the list and shows the empty view in its login
 * state. The login action starts the sync manager's login with a callback whose results are posted
 * to the main thread. Subclasses supply the query through createLoader.
 */
package app.ui2;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;

import com.selbero.azimov.view.emptyview.EmptyView;

import app.bus.EventBus;

import app.config2.AccessibilityStrings;

import app.content.Theme;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.Loader;

import app.resources.ResourceIdsTwo;
import app.resources.StringIds;

import app.sync.AttendeeSyncManager;

import app.util.AppUtils;
import app.util.SqlCursorLoader;

public abstract class EmptyStateFragment2 extends AbstractCursorFragment {
    private String emptyViewTitle;
    private String emptyViewSubtitle;

    /** The subclass's list adapter, fed with each loaded cursor. */
    protected CursorAdapter cursorAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments may be absent or may lack either key; each missing value falls back to the
        // favorites empty title or subtitle, which getEmptyTitle and getEmptyDescription return
        // later.
        Bundle args = getArguments();
        if (args != null) {
            emptyViewTitle = args.getString("empty_view_title", AccessibilityStrings.favoritesEmptyTitle());
            emptyViewSubtitle = args.getString("empty_view_subtitle", AccessibilityStrings.favoritesEmptySubtitle());
        } else {
            emptyViewTitle = AccessibilityStrings.favoritesEmptyTitle();
            emptyViewSubtitle = AccessibilityStrings.favoritesEmptySubtitle();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only the id from getLoaderId is served; any other id gets null.
        if (id == getLoaderId()) {
            return createLoader();
        }
        return null;
    }

    protected abstract SqlCursorLoader createLoader();

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The cursor goes into the adapter before the base class handles the result, so the
        // adapter already holds the new rows when super runs.
        if (cursorAdapter != null) {
            cursorAdapter.swapCursor(data);
        }
        super.onLoadFinished(loader, data);
    }

    @Override
    protected void showEmptyState(View infoLayout) {
        super.showEmptyState(infoLayout);

        EmptyView emptyView = getEmptyView();
        if (emptyView != null) {
            // Without force_login the empty view keeps what the base class just set up; only the
            // login case replaces its title, subtitle, icon and action.
            if (!isForceLogin()) {
                return;
            }

            // The action lambda returns kotlin.Unit.INSTANCE because the builder takes a Kotlin
            // function; pressing it starts the login with a fresh callback from
            // createRefreshListener.
            EmptyView.Builder.create(emptyView)
                    .title(getEmptyTitle2())
                    .subtitle(getEmptySubtitle())
                    .icon(getEmptyIcon2())
                    .action(() -> { AttendeeSyncManager.getInstance().startLogin(getActivity(), createRefreshListener()); return kotlin.Unit.INSTANCE; }, getActionText())
                    .build();
        }
    }

    public boolean isForceLogin() {
        Bundle args = getArguments();
        return args != null && args.getBoolean("force_login");
    }

    public String getActionText() {
        return getString(StringIds.actionText);
    }

    public Drawable getEmptyIcon2() {
        return getEmptyIcon();
    }

    public String getEmptySubtitle() {
        return AccessibilityStrings.favoritesLoginSubtitle();
    }

    public String getEmptyTitle2() {
        return AccessibilityStrings.favoritesLoginTitle();
    }

    public AttendeeSyncManager.SyncResultCallback createRefreshListener() {
        // Results are posted to the main thread before views are touched. Acceptance refreshes the
        // empty state with true and reruns the loader through initLoader; failure and decline only
        // refresh with false and leave the loaded data as it is.
        return new AttendeeSyncManager.SyncResultCallback() {
            @Override
            public void onFailure() {
                AppUtils.runOnMainThread(() -> handleFailure());
            }

            @Override
            public void onDeclined() {
                AppUtils.runOnMainThread(() -> handleDeclined());
            }

            @Override
            public void onAccepted(boolean isSynced) {
                AppUtils.runOnMainThread(() -> handleAccepted());
            }

            private void handleAccepted() {
                refreshEmptyState(true);
                initLoader();
            }

            private void handleFailure() {
                refreshEmptyState(false);
            }

            private void handleDeclined() {
                refreshEmptyState(false);
            }
        };
    }

    protected void initLoader() {
        // initLoader returns the existing loader when one with this id exists, so forceLoad is
        // what makes a repeat call, from reload or after login, fetch fresh rows.
        LoaderManager.getInstance(this).initLoader(getLoaderId(), null, this).forceLoad();
    }

    @Override
    public void onPause() {
        // Unregistered here and registered in onResume, so the bus reaches this fragment only
        // while it is resumed.
        EventBus.unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.register(this);
        // Rechecked on each resume, so a token lost while paused brings the login prompt back.
        showEmptyStateIfNeeded();
    }

    protected void reload() {
        initLoader();
    }

    private int getLoaderId() {
        // The id comes from the concrete class, so instances of one subclass share it while
        // different subclasses get different ids.
        return this.getClass().hashCode();
    }

    @Override
    public void refreshEmptyState(boolean isSynced) {
        // The base class's refresh runs only when the login prompt was not shown, so it cannot
        // overwrite the prompt.
        if (!showEmptyStateIfNeeded()) {
            super.refreshEmptyState(isSynced);
        }
    }

    @Override
    protected void updateEmptyState(boolean isSynced) {
        if (!showEmptyStateIfNeeded()) {
            super.updateEmptyState(isSynced);
        }
    }

    private boolean showEmptyStateIfNeeded() {
        boolean showEmpty = false;
        // Returns true only when there is no token, force_login is set and both the empty view and
        // the list view exist.
        final boolean isSyncTokenAvailable = AttendeeSyncManager.getInstance().hasSyncToken();
        if (!isSyncTokenAvailable && isForceLogin()) {
            EmptyView emptyView = getEmptyView();
            View collectionView = getListView();
            if (emptyView != null && collectionView != null) {
                collectionView.setVisibility(View.GONE);
                emptyView.setState(2);
                emptyView.setVisibility(View.VISIBLE);
                showEmpty = true;
            }
        }
        return showEmpty;
    }

    @Override
    public Drawable getEmptyIcon() {
        return Theme.DrawableLookup.of(requireContext())
                .withResId(ResourceIdsTwo.emptyStateIcon)
                .build();
    }

    @Override
    public String getEmptyTitle() {
        // Null until onCreate has run.
        return emptyViewTitle;
    }

    @Override
    public String getEmptyDescription() {
        return emptyViewSubtitle;
    }

}
