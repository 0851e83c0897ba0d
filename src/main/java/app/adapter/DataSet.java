package app.adapter;

import java.util.Collection;

/**
 * A collection of RowItems (tags), found by their value.
 */
public interface DataSet {

    void add(RowItem item);

    Collection<RowItem> getItems();

    RowItem findById(String value);

    /**
     * Listeners are added and removed by reference through addListener and removeListener.
     */
    void addListener(CollectionCallback callback);

    boolean isEmpty();

    void remove(RowItem current);

    void clear();

    void removeListener(CollectionCallback callback);
}
