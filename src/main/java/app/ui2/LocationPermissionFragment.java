/*
 * Shows what is in beacon range once the fine-location permission is granted. Until then it shows
 * a prompt and asks for the permission once per fragment instance. Every resume rebuilds the rows.
 * The item is the radar item from the RADAR_ID argument when that is present, otherwise the active
 * beacon regions. When the request is granted, the beacon component's progress element is started.
 * When it is denied, the helper shows its denied results.
 */
package app.ui2;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.beacon.BeaconComponent;
import app.content.DataObject;
import app.permission.PermissionHelper;
import app.resources.Settings;
import app.resources.StringIds;
import app.sync.SessionSync;

import com.pritelor.core.model.ProductCore;

import java.util.Collections;
import java.util.List;

/**
 * The radar's content: nearby beacons need the location permission, so it asks for it when it is
 * missing; once granted it lists what is in range: the radar's item (RADAR_ID, a SessionSync key
 * that RadarFragment hands on from its presenter's state), else the venues in range.
 */
public class LocationPermissionFragment extends Fragment {
    /** The radar state's id ("table:::serial"), or none while the venues in range are shown. */
    public static final String RADAR_ID = "radar_id";
    /**
     * Covers only ACCESS_FINE_LOCATION. hasAllGranted and allGranted both refer to that one
     * permission.
     */
    private final PermissionHelper permission = new PermissionHelper(Manifest.permission.ACCESS_FINE_LOCATION);
    private LinearLayout list;
    /**
     * Keeps the request to one per instance, so a denial does not bring the dialog back on every
     * resume.
     */
    private boolean asked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(inflater.getContext());
        list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        return scroll;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are rebuilt from scratch on each resume, so a grant made in the meantime shows up
        // the next time the screen resumes.
        list.removeAllViews();
        if (permission.hasAllGranted()) {
            addRow(Settings.getStringResDefault("SEMANTICS_beacon_in_range_title", StringIds.beaconInRangeTitle));
            // requireArguments throws when the fragment has no arguments at all. A bundle without
            // RADAR_ID gives null here, which selects the active regions.
            String radarId = requireArguments().getString(RADAR_ID);
            List<? extends DataObject> inRange = radarId != null
                    ? Collections.singletonList(SessionSync.sessionFromKey(radarId))
                    : ProductCore.getInstance().getComponent(BeaconComponent.class).getBeaconSettings().getActiveRegions();
            for (DataObject item : inRange) {
                addRow(item.name());
            }
        } else {
            addRow(getString(StringIds.locationPermissionPrompt));
            if (!asked) {
                asked = true;
                // Request code 1 is the code that onRequestPermissionsResult checks for.
                permission.requestWithMessageRes(StringIds.locationPermissionPrompt, this, 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are left alone.
        if (requestCode == 1 && !permission.allGranted(grantResults)) {
            permission.showDeniedResults(grantResults, getActivity());
        } else if (requestCode == 1) {
            // granted: the beacon monitors start (as on an event's selection), so the venues in range come in
            ProductCore.getInstance().getComponent(BeaconComponent.class).getProgressBarElement().start();
        }
    }

    private void addRow(String text) {
        TextView row = new TextView(list.getContext());
        row.setText(text);
        list.addView(row);
    }
}
