/*
 * Wraps a lazily created PermissionHelper for POST_NOTIFICATIONS to check, request and report the
 * notification permission. Below API 33 every check reports granted, so both request paths answer
 * true without prompting. Activity requests deliver the outcome asynchronously through the
 * callback. Fragment requests hand the callback to PermissionHelper and return the state at call
 * time. Results come back through onRequestPermissionsResult, which recognizes only the configured
 * request code.
 */
package app.permission2

import android.Manifest
import android.app.Activity
import android.os.Build
import androidx.fragment.app.Fragment
import app.adapter.BooleanCallback
import app.permission.PermissionHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

open class NotificationPermissionHelper (
    private val requestCode: Int = 1300,
    private val requestRationale: String = ""
) {
    /**
     * Created on first use, so constructing this helper does no permission work.
     */
    private val permissionManager: Lazy<PermissionHelper> = lazy {
        PermissionHelper(Manifest.permission.POST_NOTIFICATIONS)
    }

    open fun requestPermission(activity: Activity, onFinishListener: BooleanCallback) {
        if (!isPermissionGranted()) {
            getPermissionManager()
                    .requestPermissionsRx(activity, requestRationale)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // Runs on the main thread because of the observeOn above, so the callback
                        // may touch UI.
                        notifyResult(onFinishListener, it)
                    }

        } else {
            onFinishListener.onResult(true)
        }
    }

    companion object {
        private fun notifyResult(onFinishListener: BooleanCallback, it: Boolean?) {
            (onFinishListener.onResult(it))
        }
    }

    open fun requestPermissionFromFragment(fragment: Fragment, onFinishListener: BooleanCallback?): Boolean {
        if (!isPermissionGranted()) {
            getPermissionManager().requestWithMessageCallback(
                requestRationale, fragment, requestCode, onFinishListener
            )
            // This is the state re-read right after the request call, not the user's later answer,
            // which goes to onFinishListener.
            return isPermissionGranted()
        }
        return true
    }

    open fun isPermissionGranted(): Boolean {
        // Notifications need a runtime grant only from API 33 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return getPermissionManager().hasAllGranted()
        }
        return true
    }

    /**
     * Example: with the default code 1300, a result for code 1300 gives true only if
     * PermissionHelper finds every entry in grantResults granted. A result for code 42 gives null,
     * so callers can tell a result that is not theirs from a denial.
     */
    open fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray): Boolean? {
        if (requestCode == this.requestCode) {
            return getPermissionManager().allGranted(grantResults)
        }
        return null
    }

    open fun forwardPermissionResult(grantResults: IntArray, fragment: Fragment?) {
        getPermissionManager().showDeniedFromFragment(fragment, grantResults)
    }

    private fun getPermissionManager(): PermissionHelper {
        return permissionManager.value
    }
}
