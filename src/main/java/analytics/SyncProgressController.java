/*
 * Shows sync progress in an action bar's custom view and switches back to the normal bar once
 * progress reaches 100. Progress callbacks are posted to the main thread before they touch views.
 * On an error, the progress bar gives way to a sync button. Tapping the button brings the bar back
 * and posts a SyncRequestEvent on the event bus.
 */
package analytics;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.adapter.DownloadListener;
import app.bus.EventBus;
import app.events.SyncRequestEvent;
import app.resources.ResourceIds2;
import app.util.AppUtils;

public class SyncProgressController implements DownloadListener  {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ProgressBar progressBar;
    private final androidx.appcompat.app.ActionBar actionBar;

    public SyncProgressController(androidx.appcompat.app.ActionBar actionBar) {
        this.actionBar = actionBar;
        // The action bar must already have a custom view containing the progress bar; the bar is
        // looked up only once, here.
        progressBar = actionBar.getCustomView().findViewById(ResourceIds2.syncProgressBar);
        // Home, title and up stay hidden while the custom view shows progress; updateProgress
        // restores them.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    private void startSyncFromView(View view) {
        view.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        EventBus.post(new SyncRequestEvent());
    }

    private void showSyncButton() {
        progressBar.setVisibility(View.GONE);

        // Looked up on each error; if the layout has no such button, no retry control appears.
        ImageView refresh = actionBar.getCustomView().findViewById(ResourceIds2.syncButton);
        if (refresh != null) {
            refresh.setVisibility(View.VISIBLE);
            refresh.setOnClickListener(view -> SyncProgressController.this.startSyncFromView(view));
        }
    }

    private void updateProgress(final int progress) {
        progressBar.setProgress(progress);

        // Example: 99 only moves the bar; 100 or more also hides the custom view and restores
        // home, title and up.
        if (progress >= 100) {
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onProgress(int progress) {
        // Posted to the main-looper handler so the views are changed on the main thread, whatever
        // thread reports progress.
        handler.post(() -> SyncProgressController.this.updateProgress(progress));
    }

    @Override
    public void onError(String errorMessage) {
        AppUtils.runOnMainThread(SyncProgressController.this::showSyncButton);
    }


}
