/*
 * Shows a dialog asking the user to rate the app. The positive button passes the host activity to
 * runAction, and the negative button only closes the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.resources.StringIds;

import app.util.AppUtils;

import app.config2.AccessibilityStrings;

public class ActionDialog extends DialogFragment {
    /**
     * The activity is captured when the dialog is built and may be null, in which case the click
     * does nothing. Otherwise the rating flow starts with the loading string plus "..." as its
     * message, and the market is marked as opened.
     */
    private static void runAction(Activity activity, DialogInterface dialog, int which) {
        if (activity!=null){
            String message = activity.getString(StringIds.loading) + "...";
            AppUtils.rateApp(activity, message);
            AppUtils.setMarketOpened(true);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        return new AlertDialog.Builder(activity)
                    .setMessage(AccessibilityStrings.rateThisApp())
                    .setPositiveButton(StringIds.rateButton, (dialog, which) -> runAction(activity, dialog, which))
                    .setNegativeButton(StringIds.cancelButton, null)
                    .create();
    }
}
