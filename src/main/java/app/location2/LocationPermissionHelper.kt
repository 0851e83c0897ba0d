/*
 * Checks and requests location permissions from a fragment, choosing which permissions apply by
 * Android version, and interprets the results. On API 30 and up, foreground and background
 * location have separate helpers and request codes. On API 29, background is requested together
 * with the foreground pair, and below 29 only the foreground pair is used. Callers call
 * requestPermission and forward the fragment's results to onRequestPermissionsResult. On API 30
 * and up, that method re-enters the request flow, so a granted foreground request is followed by
 * the background request.
 */
package app.location2

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.annotation.TargetApi
import android.os.Build
import androidx.fragment.app.Fragment
import app.permission.PermissionHelper
import ui.feedback.FeedbackFactory
import ui.feedback.MessageBuilder

/**
 * Helper class that handles the location permission requests.
 *
 * @param requestCode request code for the location permission request; the background location request uses
 *   twice this value.
 * @param requestRationale rationale for the location permission request.
 * @param requestBackgroundRationale rationale for the location permission request on API 29, where background
 *   location is requested together with the foreground permissions.
 * @param requestXRationale format of the background location rationale, filled with the background permission
 *   option label.
 * @param onlyInUseError feedback message shown when location permission is only partially granted.
 */
class LocationPermissionHelper(
  private val requestCode: Int,
  requestRationale: String,
  requestBackgroundRationale: String,
  private val requestXRationale: String,
  private val onlyInUseError: String
) {
  /**
   * Shifted left by one, so requestCode 5 gives 10. onRequestPermissionsResult recognizes this
   * code only on API 30 and up.
   */
  private val backgroundRequestCode: Int
  private val rationale: String
  private var locationHelper: PermissionHelper
  /**
   * Assigned only on API 30 and up. Every read is behind an SDK 30 check, because reading it on
   * older versions throws UninitializedPropertyAccessException.
   */
  private lateinit var bgLocationHelper: PermissionHelper


  init {
    backgroundRequestCode = requestCode shl 1
    when {
      Build.VERSION.SDK_INT >= 30 -> {
        this.rationale = requestRationale
        this.locationHelper = PermissionHelper(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        this.bgLocationHelper = PermissionHelper(ACCESS_BACKGROUND_LOCATION)
      }
      Build.VERSION.SDK_INT >= 29 -> {
        this.rationale = requestBackgroundRationale
        this.locationHelper =
          PermissionHelper(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_BACKGROUND_LOCATION)
      }
      else -> {
        this.rationale = requestRationale
        this.locationHelper = PermissionHelper(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
      }
    }
  }

  /**
   * Chooses a lambda from the background-location grant. It is only reached from requestAndroidR,
   * after foreground location is fully granted.
   */
  private fun <T> chooseByPermission(
    allGranted: () -> T,
    partialGranted: () -> T,
    denied: () -> T
  ): T {
    val grant = when {
      Build.VERSION.SDK_INT >= 30 -> bgLocationHelper.checkAllGranted(ACCESS_BACKGROUND_LOCATION)
      Build.VERSION.SDK_INT >= 29 -> locationHelper.checkAllGranted(ACCESS_BACKGROUND_LOCATION)
      else -> locationHelper.checkLocationGrant(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
    }
    return when (grant) {
      PermissionHelper.GrantResult.ALL_GRANTED -> allGranted()
      PermissionHelper.GrantResult.PARTIAL_GRANTED -> partialGranted()
      PermissionHelper.GrantResult.DENIED -> denied()
    }
  }

  private fun <T> chooseByGrant(
    allGranted: () -> T,
    partialGranted: () -> T,
    denied: () -> T
  ): T {
    val grant = locationHelper.checkLocationGrant(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
    return when (grant) {
      PermissionHelper.GrantResult.ALL_GRANTED -> allGranted()
      PermissionHelper.GrantResult.PARTIAL_GRANTED -> partialGranted()
      PermissionHelper.GrantResult.DENIED -> denied()
    }
  }

  /**
   * Returns true when location can be used now. False means a foreground request was started, and
   * the answer arrives through onRequestPermissionsResult.
   */
  fun requestPermission(fragment: Fragment): Boolean = when {
    Build.VERSION.SDK_INT >= 30 -> requestAndroidR(fragment)
    else -> requestBeforeAndroidR(fragment)
  }

  /**
   * A partial foreground grant counts as having permission.
   */
  fun hasLocationPermission(): Boolean {
    return when (locationHelper.checkLocationGrant(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)) {
      PermissionHelper.GrantResult.ALL_GRANTED,
      PermissionHelper.GrantResult.PARTIAL_GRANTED -> true
      PermissionHelper.GrantResult.DENIED -> false
    }
  }

  /**
   * Returns null for request codes this helper did not issue, so the caller can pass the result
   * elsewhere.
   */
  fun onRequestPermissionsResult(fragment: Fragment, requestCode: Int, grantResults: IntArray): Boolean? {
    val permission = when {
      requestCode == this.requestCode -> ACCESS_FINE_LOCATION
      requestCode == backgroundRequestCode && Build.VERSION.SDK_INT >= 30 -> ACCESS_BACKGROUND_LOCATION
      else -> return null
    }
    // Judged against fine location for the foreground code and against background location for the
    // background code.
    val grantResult = locationHelper.checkGrantResults(grantResults, permission)

    return when (grantResult) {
      PermissionHelper.GrantResult.ALL_GRANTED -> when {
        // Re-runs the API 30 flow, which now finds foreground granted and either asks for
        // background location or returns true.
        Build.VERSION.SDK_INT >= 30 -> requestAndroidR(fragment)
        else -> true
      }
      PermissionHelper.GrantResult.PARTIAL_GRANTED -> {
        FeedbackFactory.fromDefaultController().setText(onlyInUseError).setDuration(MessageBuilder.Duration.LONG).show()
        true
      }
      PermissionHelper.GrantResult.DENIED -> {
        // A denial re-checks the current state, so an earlier partial grant still counts. The
        // denial explanation is shown only when no foreground location is held.
        val hasPermission = hasLocationPermission()
        if (!hasPermission) {
          locationHelper.showDeniedResults(grantResults, fragment.requireActivity())
        }
        hasPermission
      }
    }
  }


  private fun requestBeforeAndroidR(fragment: Fragment) = chooseByGrant(
    allGranted = { true },
    partialGranted = {
      FeedbackFactory.fromDefaultController().setText(onlyInUseError).setDuration(MessageBuilder.Duration.LONG).show()
      true
    },
    denied = {
      locationHelper.requestWithMessage(rationale, fragment, requestCode)
      false
    }
  )

  /**
   * Foreground is requested first, with requestCode and the plain rationale. Once that is fully
   * granted, background is requested with backgroundRequestCode and a message built from the
   * system's background option label. A partial foreground grant shows onlyInUseError and returns
   * true without asking for background.
   */
  @TargetApi(30)
  private fun requestAndroidR(fragment: Fragment): Boolean = chooseByGrant(
    allGranted = {
      chooseByPermission(
        allGranted = { true },
        partialGranted = {
          true
        },
        denied = {
          val context = fragment.requireContext()
          val label = context.packageManager.backgroundPermissionOptionLabel
          val message = requestXRationale.format(label)
          bgLocationHelper.requestWithMessage(message, fragment, backgroundRequestCode)
          hasLocationPermission()
        }
      )
    },
    partialGranted = {
      FeedbackFactory.fromDefaultController().setText(onlyInUseError).setDuration(MessageBuilder.Duration.LONG).show()
      true
    },
    denied = {
      locationHelper.requestWithMessage(rationale, fragment, requestCode)
      false
    }
  )
}
