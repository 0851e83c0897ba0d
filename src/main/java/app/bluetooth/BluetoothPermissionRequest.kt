/*
 * Wraps a PermissionHelper for the Bluetooth scan and connect permissions, which are handled only
 * on Android 12 (API level S) and later. A caller checks or asks through requestPermissions, then
 * passes the system's answer to onRequestPermissionsResult, which matches it by the request code
 * given at construction.
 */
package app.bluetooth

import android.Manifest
import android.os.Build

import androidx.fragment.app.Fragment

import app.permission.PermissionHelper

class BluetoothPermissionRequest(private val requestCode : Int, private val requestRationale : String) {

    private lateinit var bluetoothHelper : PermissionHelper

    init {
        // The helper is created only on S and later; hasPermissions skips it on older versions and
        // reports the permissions as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            bluetoothHelper = PermissionHelper(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT
            )
        }
    }


    /**
     * Returns true at once when already granted; otherwise it shows the rationale with the request
     * and returns a fresh check made right after.
     */
    fun requestPermissions(fragment : Fragment) : Boolean {
        if (!hasPermissions()) {
            bluetoothHelper.requestWithMessage(requestRationale, fragment, requestCode)
            return hasPermissions()
        }
        return true
    }

    fun hasPermissions() : Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if(!bluetoothHelper.hasAllGranted()) {
                return false
            }
        }
        return true
    }

    /**
     * Returns null when the code belongs to another request, so callers can tell it apart from a
     * granted (true) or denied (false) result.
     */
    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) : Boolean? {
        if(requestCode == this.requestCode) {
            return bluetoothHelper.allGranted(grantResults)
        }
        return null
    }

}
