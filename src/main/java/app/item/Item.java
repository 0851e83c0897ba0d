/*
 * Read-only view of one list entry, implemented by BaseItem subclasses and EmptyItem, plus the
 * ItemType enum that tags each kind of entry.
 */
package app.item;

import android.text.TextUtils;

import app.content.DataObject;
import app.model.ObjectType;
import app.util.ViewUtil;

import java.util.Collection;

public interface Item {
    String getKey();

    DataObject getSource();

    String getShortType();

    ObjectType getCategory();

    String getCaption();

    int getWeight();

    String getTitle();

    String getLabel();

    String getSummary();

    String getTimeText();

    String getTimeRange();

    ViewUtil.PlaceholderType getDisplayType();

    ItemType getItemType();

    boolean isValid();

    Collection<String> getTags();

    public enum ItemType {
        CELL,
        INVALID,
        TAG,
        EMPTY,
        TILE;

        /**
         * Matching ignores case. Null, empty and unknown input give INVALID, and "phrase" is an
         * alias for CELL, so "Phrase" returns CELL.
         */
        public static ItemType fromString(String type) {
            if (TextUtils.isEmpty(type)) {
                return INVALID;
            }
            return switch (type.toLowerCase()) {
                case "cell", "phrase" -> CELL;
                case "tag" -> TAG;
                case "tile" -> TILE;
                case "empty" -> EMPTY;
                default -> INVALID;
            };
        }
    }
}
