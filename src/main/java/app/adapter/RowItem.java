package app.adapter;

/**
 * Selection is mutable state, while the value and label are read-only here.
 */
public interface RowItem {
    String getValue();
    String getLabel();
    boolean isSelected();
    void setSelected(boolean selected);

    /** A tag's text (its value), the name the tag controller uses. */
    default String getTag() {
        return getValue();
    }

    /** The selection and value under the names the tag stores use (active rows, their serial). */
    default boolean isActive() {
        return isSelected();
    }

    default void setActive(boolean active) {
        setSelected(active);
    }

    default String getSerial() {
        return getValue();
    }
}
