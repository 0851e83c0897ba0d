package app.adapter;

/**
 * Single abstract method, so a lambda can implement it. The flag is boxed and may be null.
 */
public interface Callback<T> {
    /** Callback with result.*/
    void onResult(Boolean isFavorite, T result);
}
