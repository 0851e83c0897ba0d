package app.adapter;

/**
 * Has two abstract methods, so it cannot be a lambda target.
 */
public interface IndexedTextListener {
    /**
     * Text result callback.
     */
    void onText(String text);

    /**
     * Integer result callback.
     */
    void onIndex(int statusCode);
}
