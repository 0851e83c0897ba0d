/*
 * Placeholder item with fixed contents: key "-1", no source, INVALID category, EMPTY type, weight
 * 2, empty text fields and the generic display type; it is never valid.
 */
package app.item;

import app.content.DataObject;
import app.model.ObjectType;
import app.util.ViewUtil;

import java.util.ArrayList;
import java.util.Collection;

public class EmptyItem implements Item {
    @Override
    public String getKey() {
        return "-1";
    }

    @Override
    public DataObject getSource() {
        // Callers must handle null here, unlike BaseItem subclasses, whose constructor
        // dereferences the source.
        return null;
    }

    @Override
    public String getShortType() {
        return "";
    }

    @Override
    public ObjectType getCategory() {
        return ObjectType.INVALID;
    }

    @Override
    public String getCaption() {
        return "empty";
    }

    @Override
    public int getWeight() {
        return 2;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getLabel() {
        return "";
    }

    @Override
    public String getSummary() {
        return "";
    }

    @Override
    public String getTimeText() {
        return "";
    }

    @Override
    public String getTimeRange() {
        return "";
    }

    @Override
    public ViewUtil.PlaceholderType getDisplayType() {
        return ViewUtil.PlaceholderType.GENERIC;
    }

    @Override
    public ItemType getItemType() {

        return ItemType.EMPTY;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public Collection<String> getTags() {
        // A new list on each call, so additions made by a caller are not kept.
        return new ArrayList<>();
    }
}
