/*
 * Single callback receiving a Collection of RowItem values in one call.
 */
package app.adapter;

import java.util.Collection;

public interface CollectionCallback {
        void onItemsLoaded(Collection<RowItem> items);
    }
