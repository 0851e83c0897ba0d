package app.adapter;

/**
 * Single abstract method, so a lambda can implement it; the value is a boxed Boolean.
 */
public interface BooleanCallback {
    /**
     * The argument may be null, so unboxing it without a check can throw.
     */
    void onResult(Boolean isFavorite);

    /** The names the login and settings code call. */
    default void onComplete(Boolean value) {
        onResult(value);
    }

    default void onChanged(Boolean value) {
        onResult(value);
    }
}
