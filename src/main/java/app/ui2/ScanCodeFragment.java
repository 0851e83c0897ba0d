/*
 * Hosts a scanner inside a dialog and stores the non-empty code it reports. onViewCreated clears
 * any stored code, then places the scanner fragment built from the product config in the
 * container, with this dialog as its listener. A result is written to the "pref_scanner_code"
 * preference and the dialog dismisses itself. On resume the dialog closes at once if a sync token
 * exists; otherwise it waits for a scan again.
 */
package app.ui2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.core.model.ProductCore;

import app.sync.AttendeeSyncManager;
import app.sync.SyncPrefs;
import res.LayoutIds;
import res.ViewIds;
import scanner.ScanListener;
import scanner.ScanResult;
import app.util.Logger;

/**
 * Dialog which hosts the configured scanner fragment, stores the scanned code
 * and dismisses itself.
 */

public class ScanCodeFragment extends DialogFragment implements ScanListener {
	
	private final String logTag = "AttendeeScanCode_F";
	
	private boolean awaitingScan = true;
	
	private Fragment scannerFragment;

	@Override
	public void onScanResult(ScanResult scanResult) {
		String scannedText = scanResult.getCode();
		
		if (TextUtils.isEmpty(scannedText)) {
			return;
		}
		
		// Once a code is stored and no new scan is awaited, later results are ignored. onResume
		// sets awaitingScan back to true.
		if (!awaitingScan && SyncPrefs.hasPreference("pref_scanner_code")) {
			return;
		}
		
		
		Logger.debug(logTag, "scan: " + scannedText);
		
		awaitingScan = false;
		SyncPrefs.putPreference("pref_scanner_code", scannedText);
		dismiss();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(LayoutIds.scanCodeFragment, container, false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (AttendeeSyncManager.getInstance().hasSyncToken()) {
			dismiss();
		} else {
			awaitingScan = true;
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		// scannerFragment is only set in onViewCreated, so permission results have to arrive after
		// that.
		scannerFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		SyncPrefs.removePreference("pref_scanner_code");
		
		
		scannerFragment = ProductCore.getInstance().createConfig().createScannerFragment(this);
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(ViewIds.scannerContainer, scannerFragment);
		transaction.commit();
		
		
	}

}
