/*
 * Shows a progress dialog whose style and message come from the fragment arguments, with a spinner
 * and a default loading text when they are absent.
 */
package ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import app.resources.StringIds;

import progress.ProgressStyle;

/**
 * Progress dialog that is retained across configuration changes and dismisses only when isAdded()
 * holds.
 */
public class ProgressDialogFragment extends DialogFragment {

    private ProgressDialog progressDialog;

    private CharSequence buildMessage(){
        Bundle args = getArguments();
        String message = getString(StringIds.LOADING_MESSAGE);
        if(args != null) {
            String customMessage = args.getString("message");
            // An empty custom message counts as absent and keeps the default text.
            if(!TextUtils.isEmpty(customMessage)){
                message = customMessage;
            }
        }
        return message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment object survives configuration changes, while onCreateDialog still runs
        // again for the new activity.
        setRetainInstance(true);
    }

    @Override
    public void dismiss() {
        // Dismissal is skipped when isAdded() is false, so a call made in that state does nothing.
        if(isAdded()) {
            // The state-loss variant avoids the exception a normal dismiss throws after the host
            // has saved its state.
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(getActivity());
        int progressStyle;
        // The style is an int stored under the ProgressStyle class name, and a missing key falls
        // back to the spinner.
        if(getArguments() != null && getArguments().containsKey(ProgressStyle.class.getName())) {
            progressStyle = getArguments().getInt(ProgressStyle.class.getName());
        } else {
            progressStyle = ProgressDialog.STYLE_SPINNER;
        }
        progressDialog.setProgressStyle(progressStyle);
        progressDialog.setMessage(buildMessage());
        return progressDialog;
    }

}
