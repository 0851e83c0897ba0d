/*
 * DualPanelView.setupToolbar returns one of these to receive the download's progress and errors.
 */
package app.adapter;

/**
 * Told about the event database download: its progress (percent) and a failure message.
 */
public interface DownloadListener {
    void onError(String message);

    void onProgress(int progress);
}
