/*
 * Hosts a scanner fragment from the product config in a child container, saves its result as a
 * preference, and closes itself through the activity's back handling. The previous code is removed
 * before the scanner is attached, so a reader of pref_scanner_code sees only a code from this
 * scan. The manual-entry button closes the screen too, but sets a flag in the default preference
 * store instead of saving a code.
 */
package app.ui2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.core.model.ProductCore;

import app.adapter.KeyValueStore;
import app.content.PreferenceStore;

import scanner.ScanResult;
import scanner.ScanListener;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;

import app.config2.AccessibilityStrings;

import app.sync.SyncPrefs;
import app.util.Logger;

public class BadgeScannerFragment extends LifecycleFragment implements ScanListener
{
	/**
	 * Attached in onViewCreated; permission results are forwarded to it since the scanner itself
	 * requests them.
	 */
	private Fragment scannerFragment;

	private void closeScanner()
	{
		final ComponentActivity act = getActivity();
		if (act != null)
		{
			// fake hitting the back button
			act.onBackPressed();
		}
	}

	private void onManualEntryClicked(View view) {
		final KeyValueStore store = PreferenceStore.getDefault();
		// Tells whoever reads the preferences after this screen closes that the code is to be
		// entered by hand.
		store.putBoolean2("badge_scanner_enter_manual", true);
		closeScanner();
	}


	// this function stores the detected scan code into a shared pref
	// and then leaves the scanner
	@Override
	public void onScanResult(ScanResult result)
	{
		// empty scan values are ignored
		final String code = result.getCode();
		// A null or empty code leaves the scanner open for another attempt.
		if (!TextUtils.isEmpty(code))
		{
			Logger.debug("BadgeScanner_Fragment", "Scanned: " + code);
			// save the scanned code in the shared pref
			SyncPrefs.putPreference("pref_scanner_code", code);
			closeScanner();
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
			final int[] grantResults) {
		// Before the view exists there is no scanner to forward to.
		if(scannerFragment != null){
			scannerFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		if(menu != null){
			// Removes every item, so no menu entries are shown while scanning.
			menu.clear();
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(ResourceIds.badgeScannerLayout, container, false);
	}
	
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);

		// Set the text for the QR code title
		final TextView title = (TextView)view.findViewById(ResourceIds2.scannerTitle);
		title.setText(AccessibilityStrings.qrCodeScannerInstructionalTitle());

		// set the click listener for the manual entry button
		final Button manualEntry = (Button)view.findViewById(ResourceIds2.manualEntryButton);
		manualEntry.setOnClickListener(this::onManualEntryClicked);

		// clear any previous scan results
		SyncPrefs.removePreference("pref_scanner_code");

		scannerFragment = ProductCore.getInstance().createConfig().createScannerFragment(this);
		final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(ResourceIds2.scannerContainer, scannerFragment);
		// Attached only after the old code is removed, so a fast scan cannot be erased.
		transaction.commit();
	}
}
