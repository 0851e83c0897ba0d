package ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import app.resources.StringIds;

import progress.ProgressStyle;

/**
 * Progress dialog that is retained across configuration changes and dismisses only when A1()
 * holds.
 */
public class ProgressDialogFragment extends DialogFragment {

    private ProgressDialog progressDialog;

    private CharSequence buildMessage(){
        Bundle args = K0();
        String message = o1(StringIds.LOADING_MESSAGE);
        if(args != null) {
            String customMessage = args.getString("message");
            if(!TextUtils.isEmpty(customMessage)){
                message = customMessage;
            }
        }
        return message;
    }

    @Override
    public void Q1(Bundle savedInstanceState) {
        super.Q1(savedInstanceState);
        // The true flag is set during creation so it applies before the dialog is shown.
        i3(true);
    }

    @Override
    public void t3() {
        // Dismissal is skipped when A1() is false, so a call made in that state does nothing.
        if(A1()) {
            super.u3();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(d());
        int progressStyle;
        // The style is stored under the ProgressStyle class name; without it the dialog uses a
        // spinner.
        if(K0() != null && K0().containsKey(ProgressStyle.class.getName())) {
            progressStyle = K0().getInt(ProgressStyle.class.getName());
        } else {
            progressStyle = ProgressDialog.STYLE_SPINNER;
        }
        progressDialog.setProgressStyle(progressStyle);
        progressDialog.setMessage(buildMessage());
        return progressDialog;
    }

}
