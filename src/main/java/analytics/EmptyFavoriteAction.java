package analytics;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.view.FavoriteView;

import app.adapter.FavoriteAction;
import app.content.DataObject;
import app.model.ActionVisibility;

/**
 * A no-op favorite action. It is always hidden and disabled, has no entity, and ignores listeners
 * and clicks.
 */
public class EmptyFavoriteAction implements FavoriteAction {
    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public void setListener(Listener listener) {

    }

    @Override
    public View.OnClickListener createClickListener(FragmentActivity activity, FavoriteView favoriteView) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        };
    }

    @Override
    public ActionVisibility getVisibility() {
        return ActionVisibility.HIDDEN;
    }

    @Override
    public String getLabel() {
        // Returns null, unlike the title and tooltip, which return empty strings.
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
    public ActionVisibility getStateVisibility(StateHolder holder, Activity activity, int state) {
        return ActionVisibility.HIDDEN;
    }

    @Override
    public String getTooltip() {
        return "";
    }

    @Override
    public void bindTo(ObserverGroup group, FavoriteView favoriteView) {

    }

    @Override
    public void setCurrentKey(String str) {

    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public DataObject getEntity() {
        // No entity. Callers must handle null.
        return null;
    }
}
