/*
 * Asks the user to confirm, then turns the answer into a logout plus either navigation or a
 * boolean result. The positive button calls logout on the sync manager, then either routes to the
 * event guide and finishes the host activity or reports true. The negative button and a cancel
 * report false. The callback is a plain field set through setResultCallback before the user
 * answers.
 */
package ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.adapter.BooleanCallback;

import app.resources.StringIds;

import app.sync.AttendeeSyncManager;

import app.util.ActionRouter;

import analytics.Nav;

public class ConfirmDialogFragment extends DialogFragment {

    private BooleanCallback resultCallback;

    private void onPositiveClick(Bundle args, DialogInterface dialog, int btnId) {
        // The deferral flag defaults to false when the arguments are missing or lack the key.
        AttendeeSyncManager.getInstance().logout(args != null && args.getBoolean("defer_navigation", false));
        // For multi-event, navigate to Event Guide
        if (args != null && args.getBoolean("is_multi_event", false)) {
            // In this branch no result reaches the callback; the route change and the finish take
            // its place.
            ActionRouter.routeDefault(new Nav("/event_guide"));
            // Finish the current activity
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        } else if (resultCallback != null) {
            resultCallback.onChanged(true);
        }
    }

    private void onNegativeClick(DialogInterface dialog, int btnId) {
        if (resultCallback != null) {
            resultCallback.onChanged(false);
        }
    }

    /**
     * A back press or a touch outside the dialog lands here, so closing without a button counts as
     * a refusal.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if(resultCallback != null) {
            resultCallback.onChanged(false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = requireContext().getString(StringIds.DEFAULT_MESSAGE);
        Bundle args = getArguments();

        if (args != null) {
            String textMessage = args.getString("message_text");
            if (textMessage != null && !textMessage.isEmpty()) {
                message = textMessage;
            }
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(StringIds.DIALOG_TITLE)
                .setMessage(message)
                .setPositiveButton(StringIds.POSITIVE_BUTTON,
                        (dialog, id) -> onPositiveClick(args, dialog, id))
                .setNegativeButton(StringIds.NEGATIVE_BUTTON,
                        (dialog, id) -> onNegativeClick(dialog, id))
                .create();
    }


    public void setResultCallback(BooleanCallback callback) {
        resultCallback = callback;
    }
}
