/*
 * A progress dialog with no title bar that reacts to index and text events. onIndex moves the bar
 * forward and closes the dialog at 100 or above. onText closes it once a view exists. If no
 * network is available when the view is created, the text shows the no-connection message and the
 * bar is hidden.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.adapter.IndexedTextListener;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ResourceIds2;

import app.util.ApiRequestSigner;

/**
 * A progress dialog fragment
 */
public class ProgressFragment extends DialogFragment implements IndexedTextListener {

    /**
     * Assigned in onViewCreated. onIndex uses it without a check, so index events must arrive
     * after the view exists.
     */
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onIndex(int index) {
        progressBar.setProgress(index);

        // For example, 99 only moves the bar, while 100 or any larger value fills it and closes
        // the dialog.
        if (index >= 100) {
            // Remove the dialog
            dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(ResourceIds2.progress);

        // The text view stays visible, so the user sees why no progress appears.
        if (!ApiRequestSigner.isNetworkAvailable()) {
            TextView message = view.findViewById(ResourceIds2.progressText);
            message.setText(StringIds.noConnection);

            view.findViewById(ResourceIds2.progress).setVisibility(View.GONE);
        }
    }

    @Override
    public void onText(String text) {
        // Any text closes the dialog, but only when getView() is non-null.
        if (getView()==null) {
            return;
        }

        // Remove the dialog
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.dialogProgress, container, false);
    }
}
