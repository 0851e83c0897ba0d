/*
 * Builds an alert dialog that shows a barcode image with a close button. The navigation parameters
 * supply the title, the image size and the barcode format. The encoded text is read from the
 * "pref_qr_code" preference and rendered by QrCodeGenerator. Without navigation parameters, the
 * image view stays empty and the title falls back to the instruction string.
 */
package qrcode;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import analytics.Nav;
import app.config2.AccessibilityStrings;
import app.resources.StringIds;
import app.sync.SyncPrefs;
import app.ui2.BaseFragment;
import app.util.AppUtils;

public class QrCodeDialog extends BaseFragment {
    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        ImageView imageView = new ImageView(getActivity());

        Nav nav = getNavigationParams();
        String title = "";
        if (nav != null) {
            title = nav.getTitle();

            int width = nav.getWidth();
            int height = nav.getHeight();

            String content = (String)SyncPrefs.getPreference("pref_qr_code", "");
            QrCodeGenerator generator =
                    new QrCodeGenerator(width, height, nav.getBarcodeFormat(), content);

            // toBitmap returns null when encoding fails, which leaves the image view showing
            // nothing.
            imageView.setImageBitmap(generator.toBitmap());

            // The 5 dp padding is converted to pixels so it looks the same at any screen density.
            int padding = AppUtils.dpToPx(5);
            imageView.setPadding(padding, padding, padding, padding);
        }

        // This covers both a missing nav and a nav whose title is null or empty.
        if (TextUtils.isEmpty(title)) {
            title = AccessibilityStrings.qrAlertViewControllerInstructions();
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(imageView)
                .setNeutralButton(StringIds.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
                })
                .create();
    }
}
