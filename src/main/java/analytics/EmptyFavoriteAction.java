/*
 * Implements FavoriteItem with no behaviour. The state is always UNFAVORITABLE, the item is
 * disabled and never pending, setters and refresh discard their input, and the click listener does
 * nothing. Conflict and status texts are empty strings, while the action text, icon, key prefix
 * and data object are null, so callers must handle null from those four.
 */
package analytics;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.view.FavoriteView;

import app.adapter.FavoriteItem;
import app.content.DataObject;
import app.model.FavoriteState;

public class EmptyFavoriteAction implements FavoriteItem {
    @Override
    public String getFavoriteConflictMessage() {
        return "";
    }

    @Override
    public String getStatusText() {
        return "";
    }

    @Override
    public void setUpdateListener(ActionCallback listener) {

    }

    @Override
    public View.OnClickListener createClickListener(FragmentActivity activity, FavoriteView favoriteView) {
        // Returns a new no-op listener on each call rather than null, so a caller can attach it
        // without checking.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        };
    }

    @Override
    public FavoriteState getState() {
        return FavoriteState.UNFAVORITABLE;
    }

    @Override
    public String getActionText() {
        // Returns null, unlike the other texts, which return empty strings.
        return null;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public FavoriteState resolveState(BooleanCallback holder, Activity activity, int state) {
        // Ignores holder, activity and the requested state, so a tap never changes anything.
        return FavoriteState.UNFAVORITABLE;
    }

    @Override
    public String getUnfavoriteConflictMessage() {
        return "";
    }

    @Override
    public void refresh(ObserverGroup group, FavoriteView favoriteView) {

    }

    @Override
    public void setKeyPrefix(String str) {

    }

    @Override
    public String getKeyPrefix() {
        return null;
    }

    @Override
    public boolean isPending() {
        return false;
    }

    @Override
    public DataObject getDataObject() {
        return null;
    }
}
