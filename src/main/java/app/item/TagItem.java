/*
 * Tag item with weight 2 that appends the given tags to the inherited list after the base setup; a
 * null list throws.
 */
package app.item;

import app.content.DataObject;

import java.util.List;

public class TagItem extends BaseItem {
    public TagItem(DataObject source, List<String> tags) {
        super(source);
        this.tags.addAll(tags);
    }

    @Override
    public int getWeight() {
        return 2;
    }

    @Override
    public ItemType getItemType() {
        return ItemType.TAG;
    }
}
