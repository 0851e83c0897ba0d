/*
 * Shows a navigation message above a scanner supplied by ProductCore's configuration, with this
 * fragment as its listener. A scan stores the code in the sync preferences under pref_scanner_code
 * and leaves the screen. The key is removed when the view is created, so no value from an earlier
 * scan remains. The same code scanned again within the configured delay is ignored.
 */
package app.ui2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.core.model.ProductCore;

import scanner.ScanResult;
import scanner.ScanListener;

import java.util.Date;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;

import app.config2.AppConfig;

import app.sync.SyncPrefs;

// Fragment that hosts a code scanner and stores the scanned code before going back
public class ScannerFragment extends LifecycleFragment implements ScanListener {

    private Date lastScanTime;
    private String lastScanCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.fragmentScanner, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SyncPrefs.removePreference("pref_scanner_code");

        TextView text = (TextView) view.findViewById(ResourceIds2.scannerMessage);
        text.setText(getNavigation().getMessage());

        Fragment fragment = ProductCore.getInstance()
                .createConfig()
                .createScannerFragment(this);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(ResourceIds2.scannerContainer, fragment);
        transaction.commit();
    }

    private void goBack() {
        ComponentActivity activity = getActivity();

        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes permission results on to the embedded scanner so it can act on the grant.
        Fragment fragment = getChildFragmentManager().findFragmentById(ResourceIds2.scannerContainer);

        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void handleScanResult(String scanCode) {
        // ignore the same code scanned again within the configured delay
        if (scanCode != null && lastScanTime != null && TextUtils.equals(lastScanCode, scanCode)) {
            long timeDiff = (new Date()).getTime() - lastScanTime.getTime();
            long overhead = AppConfig.getBarcodeScannerRepeatDelayMillis();

            if (timeDiff <= overhead) {
                return;
            }
        }

        // Time and code are updated only for accepted scans, so the delay counts from the last
        // accepted one.
        lastScanCode = scanCode;
        lastScanTime = new Date();

        SyncPrefs.putPreference("pref_scanner_code", scanCode);
        goBack();
    }

    @Override
    public void onScanResult(ScanResult result) {
        handleScanResult(result.getCode());
    }
}
