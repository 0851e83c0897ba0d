package app.beacon;

import androidx.activity.ComponentActivity;

/**
 * LocationPermissionHelper interface helps with requesting permission
 */
public interface LocationPermissionHelper {

    void start();

    void stop();

    boolean isPermissionGranted();

    /**
     * Result comes back through the callback with whether all permissions were granted.
     */
    void requestPermission(ComponentActivity activity, boolean enableBluetooth, PermissionCallback callback);

    boolean isLocationEnabled();

    boolean isBluetoothEnabled();

    /** A beacon monitor (a radio) whose visits start() forwards. */
    void addMonitor(BeaconMonitor monitor);

    interface PermissionCallback {
        /**
         * True only when every requested permission was granted.
         */
        void onResult(boolean allGranted);
    }
}
