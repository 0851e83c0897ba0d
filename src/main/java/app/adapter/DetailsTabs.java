package app.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Items are addressed both by index (getViewAt, getLabelAt) and by string key (indexOf, remove).
 */
public interface DetailsTabs {

    /** Add the items to the view. */
    void setItems(List<DetailsItem> addTabs);

    /** Returns the view at given position. */
    View getViewAt(int index);

    /** Returns the index for the given key. */
    int indexOf(String typeForPosition);

    /** Clears the view.*/
    void clear();

    /** Removes the given key. */
    void remove(String key);

    /** Returns the number of items. */
    int getCount();

    /** Sets the position for the items. */
    void setPosition(int position);

    /** Creates view for the given item. */
    View createItemView(Context parent, int layout, int foreground, BooleanCallback listener);

    /** Returns the label for the item at given index. */
    String getLabelAt(int index);
}
