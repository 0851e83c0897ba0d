/*
 * Tap-to-toggle favorite action. resolveState compares the stored state with the requested one and
 * calls the inherited updateState only when they differ, or always for request 2. It then reports
 * the result to the caller and to the event tracker.
 */
package analytics;

import android.app.Activity;
import android.view.View;

import app.adapter.FavoriteItem;
import app.config2.AccessibilityStrings;
import app.content.DataObject;
import app.listeners.DefaultClickListener;
import app.model.FavoriteState;

import com.selbero.azimov.view.FavoriteView;

/**
 * Basic toggler - tap to toggle.
 */
public class DefaultFavoriteAction extends BaseFavoriteAction {

    public DefaultFavoriteAction(DataObject model) {
        super(model);
    }


    /**
     * Toggles the favorite state, unless it already matches the expected action.
     * An expected action of 2 always toggles; 1 and 0 expect favorited and unfavorited.
     */
    @Override
    public FavoriteState resolveState(FavoriteItem.BooleanCallback resultCallback,
                                      Activity activity, int expectedAction) {

        FavoriteState newState;
        if (expectedAction == 2) {
            newState = updateState();
        } else {
            // loadState queries the stored favorite code, so this compares against the database
            // rather than the cached state field.
            newState = loadState();

            // For example, a stored code of 1 gives FAVORITED: with expectedAction 1 nothing is
            // written, and with 0 updateState runs. An UNSET state or any other expectedAction
            // value also leads to updateState.
            if ((newState == FavoriteState.FAVORITED && expectedAction == 1) ||
                    (newState == FavoriteState.UNFAVORITED && expectedAction == 0)) {
                // success - do nothing
            } else {
                newState = updateState();
            }
        }

        // notify
        if (resultCallback != null) {
            // Only FAVORITED reports true; UNFAVORITED and UNSET both report false.
            resultCallback.onResult(newState == FavoriteState.FAVORITED);
        }

        // Tracking runs on every call, even when the stored state already matched and nothing
        // changed.
        postFavoriteEvents(model, newState);


        return newState;
    }

    @Override
    public String getUnfavoriteConflictMessage() {
        return AccessibilityStrings.favoriteConflictAlertMessageUnfavorite();
    }

    @Override
    public String getFavoriteConflictMessage() {
        return AccessibilityStrings.favoriteConflictAlertMessageFavorite();
    }

    @Override
    public View.OnClickListener createClickListener(final androidx.fragment.app.FragmentActivity delegate,
                                                    final FavoriteView favoriteView) {
        return new DefaultClickListener(this, delegate, favoriteView);
    }

}
