/*
 * onTagsChanged has a default that hands the tags unchanged to onFiltersChanged, so implementers
 * need not write it.
 */
package app.adapter;

import java.util.Collection;

/** A tag listener that names the tags filters (the search screen). */
public interface FilterListener extends TagListener {
    void onFiltersChanged(Collection<RowItem> filters);

    @Override
    default void onTagsChanged(Collection<RowItem> tags) {
        onFiltersChanged(tags);
    }
}
