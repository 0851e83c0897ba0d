package app.adapter;

import androidx.loader.content.CursorLoader;

import java.util.Collection;

/**
 * The attendee's tags: which are on, searching, adding and removing them and saving; seen as a
 * search's selection (Query) and as a section's rows (RowProvider).
 */
public interface TagsController extends Query, RowProvider {
    void addTag(RowItem item);

    void removeTag(RowItem item);

    Collection<RowItem> getEnabledTags();

    boolean hasEnabledTags();

    CursorLoader searchTags(String query);

    void saveTags();

    @Override
    default androidx.loader.content.Loader<android.database.Cursor> search(String query) {
        return searchTags(query);
    }

    @Override
    default Collection<RowItem> getSelection() {
        return getEnabledTags();
    }

    @Override
    default void select(RowItem item) {
        addTag(item);
    }

    @Override
    default void deselect(RowItem item) {
        removeTag(item);
    }

    @Override
    default void commitSelection() {
        saveTags();
    }

    @Override
    default Collection<RowItem> getRows() {
        return getEnabledTags();
    }

    @Override
    default boolean hasItems() {
        return hasEnabledTags();
    }
}
