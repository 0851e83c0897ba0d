package app.adapter;

/**
 * Single abstract method, so a lambda can implement it; the value is a boxed Boolean.
 */
public interface BooleanCallback {
    /**
     * The argument may be null, so unboxing it without a check can throw.
     */
    void onResult(Boolean isFavorite);

    /** The name the login and settings code call. */
    default void onChanged(Boolean value) {
        onResult(value);
    }
}
