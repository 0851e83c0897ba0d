/*
 * Callbacks for picking or dismissing an item, plus section indexing for a list.
 */
package indexer;

import android.widget.SectionIndexer;

/**
 * Item Listener interface
 *
 */
public interface ItemListener<T> extends SectionIndexer {
    void onItemSelected(T items);

    void onItemDismissed(T item);
}
