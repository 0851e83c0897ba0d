/*
 * A dialog fragment that builds its own vertical layout in code, a message over a horizontal
 * progress bar, and also acts as the download listener that updates them. The progress and error
 * callbacks only touch the views once onCreateDialog has created them; calls before that are
 * dropped.
 */
package app.download;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.adapter.DownloadListener;
import app.resources.StringIds;

/**
 * Shown while the event database is first downloaded: a message and the download's progress; a
 * failure replaces the message.
 */
public class DownloadDialog extends DialogFragment implements DownloadListener {
    private TextView messageView;
    private ProgressBar progressBar;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // 24 dp in pixels: on a screen with density 2.0 the padding is 48 px.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        messageView = new TextView(requireContext());
        messageView.setText(StringIds.downloadingDatabase);
        progressBar = new ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal);
        // With a maximum of 100, a progress of 50 fills half the bar; ProgressBar clamps values
        // outside 0 to 100.
        progressBar.setMax(100);
        layout.addView(messageView);
        layout.addView(progressBar);
        return new AlertDialog.Builder(requireContext()).setView(layout).create();
    }

    @Override
    public void onError(String message) {
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    @Override
    public void onProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }
}
