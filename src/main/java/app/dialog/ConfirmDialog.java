/*
 * Shows an alert dialog whose title, message, button texts and action type come from the fragment
 * arguments. Builder packs values into a Bundle under fixed keys, and onCreateDialog reads the
 * same keys back through readArguments before building the AlertDialog. Subclasses can override
 * the listener factories and showIcon to change button handling and the icon.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.Controller;

import app.resources.ResourceIdsTwo;
import app.ui.DialogFactory;

public class ConfirmDialog extends DialogFragment {

    String title = "";
    /**
     * These defaults stay in place when the fragment has no arguments: NO_ACTION and empty
     * strings.
     */
    DialogFactory.DialogAction type = DialogFactory.DialogAction.NO_ACTION;
    String message = "";
    String positiveText = "";
    String negativeText = "";

    /**
     * Fields never set are stored as null strings and a type of 0. readArguments turns null
     * strings back into "".
     */
    public static class Builder{
        String title;
        int type;
        String message;
        String positiveText;
        String negativeText;

        /**
         * These keys must match the ones read in readArguments. A key that differs is silently
         * replaced there by its default.
         */
        public Bundle build() {
            Bundle args = new Bundle();
            args.putString("args_message", message);
            args.putString("args_negative", negativeText);
            args.putString("args_positive", positiveText);
            args.putString("args_title", title);
            args.putInt("args_id", type);

            return args;
        }

        /**
         * Resolves the id through the application context from Controller rather than through a
         * fragment or activity.
         */
        private String resolveString(int id) {
            return Controller.getAppContext().getString(id);
        }

        public Builder setMessage2(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveText(int id) {
            this.positiveText = resolveString(id);
            return this;
        }

        public Builder setTitle2(String title) {
            this.title = title;
            return this;
        }
    }

    protected void readArguments(Bundle args) {
        title = args.getString("args_title", "");
        message = args.getString("args_message", "");
        negativeText = args.getString("args_negative", "");
        positiveText = args.getString("args_positive", "");
        // The type travels as an enum ordinal. A missing key reads as 0 and maps to the first
        // constant, and a value outside the enum's range throws ArrayIndexOutOfBoundsException.
        int id = args.getInt("args_id");
        type = DialogFactory.DialogAction.values()[id];
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments the dialog is built from the field defaults: empty title, message and
        // button texts.
        if (args != null) {
            readArguments(args);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, createPositiveListener())
                .setNegativeButton(negativeText, createNegativeListener());

        // Subclasses return false from showIcon to leave the icon out.
        if (showIcon()) {
            builder.setIcon(ResourceIdsTwo.dialogIcon);
        }

        return builder.create();
    }

    private static void onNegativeClick(DialogInterface di, int i) {

    }

    private static void onPositiveClick(DialogInterface di, int i) {

    }

    /**
     * Subclasses can override these factories to supply their own click handling. The default
     * listeners delegate to the static handlers above.
     */
    protected DialogInterface.OnClickListener createNegativeListener() {
        return (dialog, which) -> onNegativeClick(dialog, which);
    }

    protected DialogInterface.OnClickListener createPositiveListener() {
        return (dialog, which) -> onPositiveClick(dialog, which);
    }

    protected boolean showIcon() {
        return true;
    }
}
