package app.ui2;

import android.Manifest;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.permission.PermissionHelper;
import app.resources.Settings;
import app.resources.StringIds;

/**
 * The radar's content: nearby beacons need the location permission, so it asks for it when it is
 * missing and says what it shows once granted.
 */
public class LocationPermissionFragment extends Fragment {
    private final PermissionHelper permission = new PermissionHelper(Manifest.permission.ACCESS_FINE_LOCATION);
    private TextView message;
    private boolean asked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        message = new TextView(inflater.getContext());
        message.setGravity(Gravity.CENTER);
        return message;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (permission.hasAllGranted()) {
            message.setText(Settings.getStringResDefault("SEMANTICS_beacon_in_range_title", StringIds.beaconInRangeTitle));
        } else {
            message.setText(StringIds.locationPermissionPrompt);
            if (!asked) {
                asked = true;
                permission.requestWithMessageRes(StringIds.locationPermissionPrompt, this, 1);
            }
        }
    }
}
