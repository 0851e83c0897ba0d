/*
 * Lifecycle calls mirror the screen's own; onProgress and onError match DownloadListener's
 * methods.
 */
package app.adapter;

/** The event database download screen's controller, driven by its screen's lifecycle and the download. */
public interface DBDownloadController {
    void onDestroy();

    void onStart();

    void onPause();

    void onResume();

    void onProgress(int progress);

    void onError(String message);
}
