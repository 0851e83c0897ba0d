/*
 * Callback receiving progress and its maximum as two long values.
 */
package app.adapter;

public interface ProgressListener {
    void onRangeChanged(long progress, long max);
}
