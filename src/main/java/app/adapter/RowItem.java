package app.adapter;

/**
 * Selection is mutable state, while the value and label are read-only here.
 */
public interface RowItem {
    String getValue();
    String getLabel();
    boolean isSelected();
    void setSelected(boolean selected);
}
