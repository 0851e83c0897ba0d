package app.adapter;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;

import app.entity.Entity2;

import org.json.JSONObject;

/**
 * Each item also acts as a LoaderManager callback that receives Cursor results.
 */
public interface DetailsItem extends LoaderManager.LoaderCallbacks<Cursor> {

    boolean isSelectable();

    boolean isExpandable();

    void onClick();

    State getVisibility();

    String getSubtitle();

    View createView(ViewGroup container);

    long getId();

    void setListener(Entity2 actionListener);

    void onRecycle();

    JSONObject toJson();

    String getTitle();

    boolean isHidden();

    void onBind();

    /**
     * Returned by getVisibility; NOT_ATTACHED is a third state besides visible and hidden.
     */
    enum State {
        VISIBLE,
        HIDDEN,
        NOT_ATTACHED
    }

}
