/*
 * A full-screen fragment that shows the same barcode as the dialog, with an instruction line under
 * it. onCreateView inflates the layout, and onViewCreated looks up the image and text views. After
 * that, onActivityCreated fills them: it renders the "pref_qr_code" preference at the size and
 * format from navigation. The fields are only set in onViewCreated, so rendering relies on that
 * callback having run first. The options menu offers a back item that routes to the activity's
 * back handling.
 */
package qrcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import analytics.Nav;
import app.config2.AccessibilityStrings;
import app.resources.MenuIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.sync.SyncPrefs;
import app.ui2.LifecycleFragment;

public class QrCodeFragment extends LifecycleFragment {
    private ImageView imageView;
    private TextView textView;

    /**
     * getActivity is null while the fragment is detached, so the back press is skipped then.
     */
    private void navigateBack() {
        ComponentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // There is no null check here, unlike the dialog, so navigation parameters must be present
        // by this callback.
        Nav nav = getNavigation();
        int width = nav.getWidth();
        int height = nav.getHeight();

        String content = (String)SyncPrefs.getPreference("pref_qr_code", "");
        QrCodeGenerator generator =
                new QrCodeGenerator(width, height, nav.getBarcodeFormat(), content);

        imageView.setImageBitmap(generator.toBitmap());

        textView.setText(AccessibilityStrings.qrAlertViewControllerInstructions());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first, so only the QR code menu's items remain, whatever the host
        // added earlier.
        menu.clear();
        inflater.inflate(MenuIds.qrCodeMenu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == ViewIds.menu_back) {
            navigateBack();
        }

        // Returns true for every item, so all selections count as handled, including ones other
        // than back.
        return true;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.imageView = (ImageView)view.findViewById(ViewIds.qr_code_image_view);
        this.textView = (TextView)view.findViewById(ViewIds.qr_code_text_view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(ResourceIds.qrCodeFragment, container, false);
    }
}
