/*
 * Supplies the barcode scanner fragment. A new fragment is made on each call, and the listener is
 * set before it is returned, so scan results go to the caller.
 */
package config;

import androidx.fragment.app.Fragment;

import app.ui2.BarcodeScannerFragment;
import scanner.ScanListener;

/**
 * The camera barcode scanner reports to the given listener.
 */
public class DefaultProductConfig implements ProductConfig {
    @Override
    public Fragment createScannerFragment(ScanListener listener) {
        BarcodeScannerFragment fragment = new BarcodeScannerFragment();
        fragment.setBarcodeListener(listener);
        return fragment;
    }
}
