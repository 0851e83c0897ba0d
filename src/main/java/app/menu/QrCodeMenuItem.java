/*
 * QR code tile that replaces the base click handling. A click first demands a login when no sync
 * token exists. Then, only if a QR code preference is stored, it posts a barcode viewer dialog
 * built from the item's URI on the event bus.
 */
package app.menu;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.model.ProductCore;

import app.resources.ResourceIdsTwo;

import app.sync.AttendeeSyncManager;
import app.sync.SyncPrefs;

import app.dialogs.DialogRequest;

import app.bus.EventBus;

import analytics.Nav;

/**
 * QR Code menu item
 */
public class QrCodeMenuItem extends BaseMenuItem {
	private String uri;

	public QrCodeMenuItem(String menuTitle, String uri) {
    super(menuTitle);
    this.uri = uri;
	}

	private void onQrClick(final FragmentActivity activity, View view) {
		if (requireLogin(activity)) {
			return;
		}

    // The stored preference is cast to String; when it is empty or missing, the click does nothing
    // further.
    String qrcode = (String) SyncPrefs.getPreference("pref_qr_code", "");
    if(!TextUtils.isEmpty(qrcode)) {
      androidx.fragment.app.DialogFragment fragment = ProductCore.getInstance().createFragment(getNav());
      EventBus.post(new DialogRequest(fragment, "barcode_viewer"));
    }
  }

  @Override
  public boolean isVisible(Context context) {
    // The tile hides only for logged-in users with no stored code; logged-out users see it and a
    // tap sends them to login.
    if (AttendeeSyncManager.getInstance().hasSyncToken()) {
      if (TextUtils.isEmpty((String) SyncPrefs.getPreference("pref_qr_code", ""))) {
        return false;

      } else {
        return true;
      }
    } // Return true for non-logged in attendees
    return true;
  }

	@Override
  public int getDrawableResId() {
    return ResourceIdsTwo.W;
  }

	@Override
	public Nav getNav() {
		return new Nav(Uri.parse(uri));
	}

	@Override
	public View.OnClickListener createClickListener(final FragmentActivity activity) {
		return new View.OnClickListener() {
			public void onClick(View view) {
				onQrClick(activity, view);
			}
		};
	}
}
