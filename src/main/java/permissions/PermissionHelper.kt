/*
 * Applies the app's generic permission helper, created lazily on first use, to the single
 * activity-recognition permission; request checks the permission first and only shows the
 * rationale and system prompt when it is not granted.
 */
package permissions

import android.Manifest
import android.os.Build
import androidx.fragment.app.Fragment

/**
 * The activity-recognition permission that the intro (after the location ones) and the privacy
 * settings ask for: requested from a fragment with its rationale under requestCode; the answer comes back through
 * onRequestPermissionsResult (null when the result belongs to another request).
 */
open class PermissionHelper(private val requestCode: Int, private val requestRationale: String) {

    private val permissionManager by lazy {
        app.permission.PermissionHelper(Manifest.permission.ACTIVITY_RECOGNITION)
    }

    open fun isGranted(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || permissionManager.hasAllGranted()

    /** Asks for the permission unless it is granted; returns whether it is granted already. */
    open fun request(fragment: Fragment): Boolean {
        if (isGranted()) {
            return true
        }
        permissionManager.requestWithMessage(requestRationale, fragment, requestCode)
        return false
    }

    open fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray): Boolean? =
        if (requestCode == this.requestCode) permissionManager.allGranted(grantResults) else null
}
