package app.adapter;

/**
 * Single abstract method, so a lambda can implement it.
 */
public interface ResizableItem {
    void onValue(int value);

    /** onValue under the name the detail tabs call. */
    default void setHeight(int height) {
        onValue(height);
    }
}
