package app.adapter;

/**
 * Single abstract method; the status code comes with the success flag.
 */
public interface ResultListener {
    void onChange(boolean success, int statusCode);

    /** onChange under the name the token refresh calls. */
    default void onResult(boolean success, int statusCode) {
        onChange(success, statusCode);
    }
}
