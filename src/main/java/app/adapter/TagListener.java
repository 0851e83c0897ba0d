package app.adapter;

import java.util.Collection;

/** Told the tags that are on now, after each change (app.ui.TagsControllerImpl). */
public interface TagListener {
    void onTagsChanged(Collection<RowItem> tags);
}
