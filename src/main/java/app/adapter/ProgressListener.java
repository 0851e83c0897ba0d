package app.adapter;

/**
 * Both values are longs, so counts beyond the int range fit.
 */
public interface ProgressListener {
    void onRangeChanged(long progress, long max);

    /** onRangeChanged under the name the downloads call. */
    default void onProgress(long progress, int max) {
        onRangeChanged(progress, max);
    }
}
