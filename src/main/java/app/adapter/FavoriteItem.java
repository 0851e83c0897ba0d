package app.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import analytics.ObserverGroup;
import app.content.DataObject;
import app.model.FavoriteState;

import com.selbero.azimov.view.FavoriteView;

/** A favorite item that is user favoritable. */
public interface FavoriteItem {

    /**
     * Callback for determining the favorite state of a given {@link FavoriteItem}.
     */
    interface BooleanCallback {
        /** Callback on boolean. */
        void onResult(boolean isFavorite);
    }

    /**Callback with {@link #onAction()}. No boolean flag is given. */
    interface ActionCallback {
        /** Callback with no boolean parameter. */
        void onAction();
    }

    /** The primary identifier of the favorite.  */
    String getKeyPrefix();

    /** Setter for primary key identifier. */
    void setKeyPrefix(String entityId);

    /** A short label of the favorite property*/
    String getActionText();

    String getFavoriteConflictMessage();

    String getUnfavoriteConflictMessage();

    /** Returns the icon of the presented data. */
    Drawable getIcon();

    /** Listener for handling changes made to the favorite state. */
    void setUpdateListener(ActionCallback listener);

    /** Creates new favorite click listener */
    View.OnClickListener createClickListener(androidx.fragment.app.FragmentActivity fragmentManager, FavoriteView favoriteView);

    /** Creates a new FavoriteState. **/
    FavoriteState resolveState(BooleanCallback callback, Activity activity, int expectedAction);

    /** Binds the view to favorite state. */
    void refresh(ObserverGroup components, FavoriteView favoriteView);

    boolean isPending();

    boolean isEnabled();

    String getStatusText();

    FavoriteState getState();

    DataObject getDataObject();
}
