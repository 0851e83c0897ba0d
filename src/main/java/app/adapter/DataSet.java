package app.adapter;

import app.data.Row;

import java.util.Collection;

/**
 * findById returns a Row, while the other members deal in RowItem.
 */
public interface DataSet {

    void add(RowItem item);

    Collection<RowItem> getItems();

    Row findById(String value);

    /**
     * Listeners are added and removed by reference through addListener and removeListener.
     */
    void addListener(CollectionCallback callback);

    boolean isEmpty();

    void remove(RowItem current);

    void clear();

    void removeListener(CollectionCallback callback);
}
