/*
 * The defaults map RowItem selection onto loaded state, so selecting an item marks it loaded and
 * unselecting marks it unloaded, and the two never disagree.
 */
package app.adapter;

/**
 * A row item whose value is loaded by serial (a tag): its selected state is whether it is loaded,
 * and its label is its value.
 */
public interface LoadableItem extends RowItem {
    String getSerial();

    boolean isLoaded();

    void setLoaded(boolean loaded);

    @Override
    default String getLabel() {
        // The label and the value are the same string.
        return getValue();
    }

    @Override
    default boolean isSelected() {
        return isLoaded();
    }

    @Override
    default void setSelected(boolean selected) {
        setLoaded(selected);
    }
}
