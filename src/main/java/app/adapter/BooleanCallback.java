package app.adapter;

/**
 * Single abstract method, so a lambda can implement it; the value is a boxed Boolean.
 */
public interface BooleanCallback {
    /**
     * The argument may be null, so unboxing it without a check can throw.
     */
    void onResult(Boolean isFavorite);

    /** The name the login code calls. */
    default void onComplete(Boolean value) {
        onResult(value);
    }
}
