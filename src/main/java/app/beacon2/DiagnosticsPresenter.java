/*
 * Builds the diagnostics list on a background thread and returns it to the attached view on the
 * main thread. startLoading queues loadItems, which reads location, Bluetooth, build and settings
 * state and appends header and status rows in a fixed order. It adds a section for each optional
 * beacon library whose delegate class can be loaded, then posts the finished list to
 * deliverResults. Device support comes from comma-separated model and OS-version lists checked by
 * isDeviceSupported, and the security patch rows come from a JSON table read by
 * parseSecurityPatches.
 */
package app.beacon2;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;

import app.beacon.BeaconComponent;
import app.beacon.LocationPermissionHelper;
import app.cache.WeakViewHolder;
import app.config2.AppConfig;
import app.extensions.SecurityPatchChecker;
import app.mvp.view.DataView;
import app.resources.Settings;
import app.sync.AppExecutors;
import app.util.ApiRequestSigner;
import app.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DiagnosticsPresenter extends WeakViewHolder<app.mvp.view.DataView<List<Object>>> {
    /**
     * Turns a JSON array of objects with "sdk" and "security_patch" keys into a map from API level
     * to minimum patch date. An entry is skipped if it is not an object, if its sdk is missing or
     * not positive, if its patch is empty, or if its date is not in yyyy-MM-dd form. A later entry
     * with the same sdk replaces an earlier one. If the text is not a JSON array, the map is
     * empty.
     */
    private SparseArray<Date> parseSecurityPatches(String devices) {
        SparseArray<Date> result = new SparseArray<>();
        try {
            JSONArray items = new JSONArray(devices);
            SimpleDateFormat patchFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                // optInt also accepts a numeric string, so "23" becomes 23, and gives 0 for a
                // missing or non-numeric value, which the check below rejects.
                int sdk = item.optInt("sdk");
                if (sdk <= 0) {
                    continue;
                }
                String patch = item.optString("security_patch");
                if (TextUtils.isEmpty(patch)) {
                    continue;
                }
                Date date = null;
                try {
                    // A parse failure leaves date null, so only this entry is dropped rather than
                    // the whole table.
                    date = patchFormat.parse(patch);
                } catch (Exception ignored) {
                }
                if (date != null) {
                    result.put(sdk, date);
                }
            }
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * The denied list is checked first: a release that exactly equals any denied entry returns
     * false even if the model matches. If a supported list is given, Build.MODEL must then start
     * with one of its entries; an empty or null list allows every model. For example, supported
     * "SM-G,Pixel" with model "SM-G960F" and no denied versions gives true. Entries are split on
     * commas without trimming, so " 8.0" does not match "8.0".
     */
    private boolean isDeviceSupported(String supportedDevices, String deniedVersions) {
        String[] supportedDevicesList = null;
        if (!TextUtils.isEmpty(supportedDevices)) {
            supportedDevicesList = supportedDevices.split(",");
        }
        String[] deniedVersionsList = null;
        if (!TextUtils.isEmpty(deniedVersions)) {
            deniedVersionsList = deniedVersions.split(",");
        }
        if (deniedVersionsList != null) {
            for (String deniedVersion : deniedVersionsList) {
                if (Build.VERSION.RELEASE.equals(deniedVersion)) {
                    return false;
                }
            }
        }
        if (supportedDevicesList != null) {
            for (String supportedDevice : supportedDevicesList) {
                if (Build.MODEL.startsWith(supportedDevice)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Rows are added only when the table has an entry for the device's exact API level; otherwise
     * nothing is added. With the one-entry fallback table keyed on 23, a device on API 29 gets no
     * patch rows. All three rows share the one verdict from SecurityPatchChecker.
     */
    private void addSecurityPatchRows(List<Object> result, String json) {
        SparseArray<Date> patchList = parseSecurityPatches(json);

        int deviceSdk = Build.VERSION.SDK_INT;
        Date deviceSecurityPatch = patchList.get(deviceSdk);
        if (deviceSecurityPatch == null) {
            return;
        }

        boolean isValid = SecurityPatchChecker.isPatchSupported(deviceSdk, deviceSecurityPatch);

        DiagnosticItem item;

        item = new DiagnosticItem("Meets security patch support", isValid ? "Patched" : "Un-patched", isValid);
        result.add(item);

        // Shows the patch string the platform reports for this device, next to the table's
        // minimum, which is formatted back with the same yyyy-MM-dd pattern.
        item = new DiagnosticItem("Device security patch", Build.VERSION.SECURITY_PATCH, isValid);
        result.add(item);

        SimpleDateFormat patchFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        item = new DiagnosticItem("Minimum security patch for this OS", patchFormat.format(deviceSecurityPatch), isValid);
        result.add(item);
    }

    /**
     * When getView returns null, the results are dropped.
     */
    private void deliverResults(List<Object> data) {
        DataView<List<Object>> view = getView();
        if (view != null) {
            view.showData(data);
        }
    }

    /**
     * Runs on the computation executor from startLoading, so all the state reads happen off the
     * main thread. The list is fully built before it is posted, so the main thread only ever sees
     * the finished list. The global section always has one header and six rows; each library
     * section is added only when its delegate class is present.
     */
    private void loadItems() {
        List <Object> result = new ArrayList<>();

        result.add(new HeaderItem("Global Settings"));

        LocationPermissionHelper locationPermissionHelper = ProductCore.getInstance()
                .getComponent(BeaconComponent.class)
                .getProgressBarElement();
        boolean isSetupCompleted = locationPermissionHelper.isLocationEnabled();
        boolean isBluetoothEnabled = AppUtils.isBluetoothEnabled();
        boolean isBluetoothLePresent = hasBluetoothLe();
        boolean isGimbalAvailable = isGimbalIncluded();
        boolean isArubaAvailable = isArubaIncluded();

        DiagnosticItem item;

        // The value column shows the config key name itself, while the check mark comes from
        // AppConfig.
        item = new DiagnosticItem("Beacon config", "CONFIG_beacon_all_enable", AppConfig.isBeaconAllEnabled());
        result.add(item);

        item = new DiagnosticItem(
                "Beacon service",
                isSetupCompleted ? "Service(s) setup" : "No services setup",
                isSetupCompleted
        );
        result.add(item);

        item = new DiagnosticItem(
                "Gimbal beacons",
                isGimbalAvailable ? "Gimbal included in the build" : "Gimbal not in the build",
                isGimbalAvailable
        );
        result.add(item);

        item = new DiagnosticItem(
                "Aruba beacons",
                isArubaAvailable ? "Aruba included in the build" : "Aruba not in the build",
                isArubaAvailable
        );
        result.add(item);

        item = new DiagnosticItem(
                "Device Bluetooth",
                isBluetoothEnabled ? "Enabled" : "Disabled",
                isBluetoothEnabled
        );
        result.add(item);

        boolean isPermissionGranted = locationPermissionHelper.isPermissionGranted();
        item = new DiagnosticItem(
                "Location alerts",
                isPermissionGranted ? "User enabled" : "User disabled",
                isPermissionGranted
        );
        result.add(item);

        if (isArubaAvailable) {
            result.add(new HeaderItem("Aruba Settings"));

            item = new DiagnosticItem(
                    "Aruba config",
                    "CONFIG_beacon_meridian_enable",
                    Settings.getBoolean("CONFIG_beacon_meridian_enable", Boolean.FALSE).booleanValue()
            );
            result.add(item);

            String meridianKey = Settings.getStringNoDefault("AUTH_meridian_app_key");
            // The row counts as good whenever the key is non-empty, and the key itself is shown as
            // the row's value.
            item = new DiagnosticItem("AUTH_meridian_app_key", meridianKey, !TextUtils.isEmpty(meridianKey));
            result.add(item);

            item = new DiagnosticItem("Internet access", ApiRequestSigner.isNetworkAvailable() ? "Connected" : "No connection", ApiRequestSigner.isNetworkAvailable());
            result.add(item);

            // The supported-models setting has no default, so when it is unset every model is
            // allowed; the denied versions default to empty, which denies none.
            String supportedDevices = Settings.getStringNoDefault("CONFIG_beacon_meridian_android_devices");
            String deniedVersions = Settings.getString("CONFIG_beacon_meridian_android_denied_os_versions", "");

            boolean isSupported = isDeviceSupported(supportedDevices, deniedVersions);
            item = new DiagnosticItem(
                    "Android version (" + Build.VERSION.SDK_INT + ")",
                    isSupported ? "Supported" : "Not supported",
                    isSupported
            );
            result.add(item);

            // Only a supported device gets the Bluetooth LE and patch rows. An unsupported one
            // instead gets rows showing the configured lists and this device's model, all marked
            // bad.
            if (isSupported) {
                item = new DiagnosticItem(
                        "Bluetooth Low Energy",
                        isBluetoothLePresent ? "Supported" : "Not supported",
                        isBluetoothLePresent
                );
                result.add(item);

                // When the setting is absent, a built-in table is used whose only entry is for API
                // 23.
                String securityPatchMap = Settings.getString(
                        "CONFIG_beacon_meridian_android_minimum_security_patch",
                        "[ { \"sdk\":\"23\", \"security_patch\":\"2016-03-01\"} ]"
                );
                addSecurityPatchRows(result, securityPatchMap);
            } else {
                item = new DiagnosticItem("Supported android devices", supportedDevices, false);
                result.add(item);

                item = new DiagnosticItem("Android device name", Build.MODEL, false);
                result.add(item);

                item = new DiagnosticItem("Supported android versions", deniedVersions, false);
                result.add(item);
            }
        }

        if (isGimbalAvailable) {
            result.add(new HeaderItem("Gimbal Settings"));

            item = new DiagnosticItem(
                    "Gimbal config",
                    "CONFIG_beacon_gimbal_all_enable",
                    Settings.getBoolean("CONFIG_beacon_gimbal_all_enable", Boolean.FALSE).booleanValue()
            );
            result.add(item);

            String appKey = Settings.getStringNoDefault("AUTH_gimbal_api_key");
            item = new DiagnosticItem("AUTH_gimbal_api_key", appKey, !TextUtils.isEmpty(appKey));
            result.add(item);

            String attributeName = Settings.getString("CONFIG_beacon_geofence_attribute", "UA_Geofence");
            item = new DiagnosticItem("CONFIG_beacon_geofence_attribute", attributeName, !TextUtils.isEmpty(attributeName));
            result.add(item);

            // Unlike the other section, this one takes its support lists from AppConfig rather
            // than Settings.
            String supportedDevices = AppConfig.getBeaconAndroidDevices();
            String deniedVersions = AppConfig.getBeaconAndroidDeniedOsVersions();
            boolean isSupported = isDeviceSupported(supportedDevices, deniedVersions);
            item = new DiagnosticItem(
                    "Android version (" + Build.VERSION.SDK_INT + ")",
                    isSupported ? "Supported" : "Not supported",
                    isSupported);
            result.add(item);

            if (isSupported) {
                item = new DiagnosticItem(
                        "Bluetooth Low Energy",
                        isBluetoothLePresent ? "Supported" : "Not supported",
                        isBluetoothLePresent
                );
                result.add(item);

                // Same fallback table as the other section, under this library's own setting key.
                String securityPatchMap = Settings.getString(
                        "CONFIG_beacon_gimbal_android_minimum_security_patch",
                        "[ { \"sdk\":\"23\", \"security_patch\":\"2016-03-01\"} ]"
                );
                addSecurityPatchRows(result, securityPatchMap);
            } else {
                item = new DiagnosticItem("Supported android devices", supportedDevices, false);
                result.add(item);

                item = new DiagnosticItem("Android device name", Build.MODEL, false);
                result.add(item);

                item = new DiagnosticItem("Supported android versions", deniedVersions, false);
                result.add(item);
            }
        }

        // Posting to the main thread keeps showData and the adapter update on the UI thread.
        AppUtils.runOnMainThread(() -> {
            deliverResults(result);
        });
    }

    /**
     * Asks the platform package manager whether the device declares the Bluetooth LE feature.
     */
    private boolean hasBluetoothLe() {
        return Controller.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Whether the delegate class is on the classpath decides whether this library is in the build;
     * Class.forName also initialises the class when it is found.
     */
    private boolean isArubaIncluded() {
        boolean isArubaIncluded = false;
        try {
            Class.forName("com.pritelor.arubabeacons.ArubaBeaconServiceDelegate");
            isArubaIncluded = true;
        } catch (ClassNotFoundException e) {
        }
        return isArubaIncluded;
    }

    /**
     * Same class-lookup test as the method above, for the other library's delegate class.
     */
    private boolean isGimbalIncluded() {
        boolean isGimbalIncluded = false;
        try {
            Class.forName("com.pritelor.gimbal.GimbalBeaconDelegate");
            isGimbalIncluded = true;
        } catch (ClassNotFoundException e) {
        }
        return isGimbalIncluded;
    }

    /**
     * Each call queues a fresh load on the computation executor and returns at once; results
     * arrive later through deliverResults.
     */
    @SuppressLint("StaticFieldLeak")
    void startLoading() {
        AppExecutors.getComputation().execute(this::loadItems);
    }
}
