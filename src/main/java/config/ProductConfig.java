/*
 * Implementations return a fragment that reports the codes it scans to the listener passed in.
 */
package config;

import androidx.fragment.app.Fragment;

import scanner.ScanListener;

/**
 * Parts of the program that a product may choose: the scanner screen that reads codes for a
 * listener.
 */
public interface ProductConfig {
    Fragment createScannerFragment(ScanListener listener);
}
