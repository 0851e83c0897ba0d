/*
 * Handles taps on a favorite icon: it asks the item's action to toggle its state, then requests a
 * sync when auto sync is on.
 */
package app.listeners;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.adapter.FavoriteItem;
import app.sync.FavoriteSyncApi;

import com.selbero.azimov.view.FavoriteView;

/**
 * The favorite icon's click listener (FavoriteItem.createClickListener): a tap toggles the item's
 * favorite (or registration) state through its action, and the view shows the state the action
 * reports back. Where favourites sync on click (FavoriteSyncApi.isAutoSyncEnabled), the tap's change is
 * synced at once.
 */
public class DefaultClickListener implements View.OnClickListener, FavoriteItem.BooleanCallback {

    /**
     * Passed to resolveState as the requested action; FavoriteItem gives it its meaning.
     */
    private static final int TOGGLE = 2;

    private final FavoriteItem action;
    private final FragmentActivity activity;
    private final FavoriteView favoriteView;

    public DefaultClickListener(FavoriteItem action, FragmentActivity activity, FavoriteView favoriteView) {
        this.action = action;
        this.activity = activity;
        this.favoriteView = favoriteView;
    }

    @Override
    public void onClick(View view) {
        // A disabled action ignores the tap entirely, with no state change and no sync request.
        if (action.isEnabled()) {
            action.resolveState(this, activity, TOGGLE);
            // The sync is requested right after resolveState returns, not from onResult, so it may
            // start before the toggle's result arrives.
            if (FavoriteSyncApi.getInstance().isAutoSyncEnabled()) {
                FavoriteSyncApi.getInstance().requestSync(null);
            }
        }
    }

    @Override
    public void onResult(boolean isFavorite) {
        favoriteView.onAction();
    }
}
