package app.adapter;

import java.util.Collection;

/** The chosen tags of a search as its screen edits them. */
public interface Query {
    Collection<RowItem> getSelection();

    void select(RowItem item);

    void deselect(RowItem item);

    void commitSelection();

    void addListener(TagListener listener);

    void removeListener(TagListener listener);

    /** Starts a search among the rows; null where the rows can't be searched (TagsController answers with searchTags). */
    default androidx.loader.content.Loader<android.database.Cursor> search(String query) {
        return null;
    }
}
