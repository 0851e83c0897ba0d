package app.adapter;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;

import app.common.ChangeListener;
import app.listeners.DetailsItemListener;

import org.json.JSONObject;

/**
 * Each item also acts as a LoaderManager callback that receives Cursor results. Items override
 * what they have; the rest answers as an item without it would (visible, not expandable, ...).
 */
public interface DetailsItem extends LoaderManager.LoaderCallbacks<Cursor> {

    default boolean isSelectable() { return false; }

    default boolean isExpandable() { return false; }

    default void onClick() { }

    default State getVisibility() { return State.VISIBLE; }

    /** The same state as getVisibility, for the items that name it so. */
    default State getState() { return getVisibility(); }

    default String getSubtitle() { return null; }

    View createView(ViewGroup container);

    long getId();

    default void setListener(DetailsItemListener actionListener) { }

    default void setChangeListener(ChangeListener listener) { }

    default void onRecycle() { }

    default JSONObject toJson() { return null; }

    String getTitle();

    default boolean isHidden() { return getState() == State.HIDDEN; }

    default void onBind() { }

    default void refresh() { }

    default void destroy() { }

    default boolean hasLoader() { return false; }

    default void destroyLoader() { }

    default void onStopped() { }

    default void onPause() { }

    default void onShown() { }

    default void onDataChanged() { }

    default boolean isEnabled() { return true; }

    default boolean isEditable() { return false; }

    default boolean isExpanded() { return false; }

    default boolean isCollapsible() { return false; }

    default JSONObject getStyleOptions() { return null; }

    default JSONObject getConfig() { return null; }

    default String getHeaderTitle() { return null; }

    default boolean isInfoItem() { return false; }

    default boolean hasMargins() { return false; }

    default boolean startsSection() { return false; }

    /**
     * Returned by getVisibility; NOT_ATTACHED is a third state besides visible and hidden.
     */
    enum State {
        VISIBLE,
        HIDDEN,
        NOT_ATTACHED
    }

}
