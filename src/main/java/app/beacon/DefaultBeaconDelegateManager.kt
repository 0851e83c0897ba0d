/*
 * Runs a set of beacon monitors, merges their event streams into one subject that feeds the
 * listener on a computation thread, and gates the feature on a stored flag and on Bluetooth and
 * location-services checks. requestPermission is the entry point. When enabling, it suspends on
 * the activity's lifecycle coroutine to ask for Bluetooth and then for location settings. Only if
 * both report true does it call start and store true; otherwise it stores false. Monitors must be
 * added through addMonitor before start, because start subscribes only to the monitors already in
 * the set.
 */
package app.beacon

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.location.LocationManager
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import app.adapter.BooleanCallback
import app.config2.AppConfig
import app.content.GlobalPrefs
import app.game.GameApi
import app.game.TrackingEvent
import app.permission.PermissionHelper
import app.resources.StringIds
import app.util.AppUtils
import app.util.Logger
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import com.selbero.azimov.Controller
import java.lang.ref.WeakReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch
import ui.feedback.FeedbackFactory
import ui.feedback.MessageBuilder
import app.beacon.event.BeaconEvent

/**
 * Default implementation of [LocationPermissionHelper] that runs the beacon monitors
 * and forwards their visits to the beacon controller.
 */
class DefaultBeaconDelegateManager(
    private val beaconController: BeaconEventListener
) : LocationPermissionHelper {

    /**
     * Shared monitor set, guarded by synchronizing on the set itself; adding a monitor equal to
     * one already present has no effect.
     */
    private val beacons = HashSet<BeaconMonitor>()
    /**
     * Hot subject: events emitted while no forwarding subscription exists are dropped, not
     * buffered.
     */
    private val visitSubject = PublishSubject.create<BeaconEvent>()
    /**
     * The single subscription that forwards events to the listener; start recreates it when it is
     * null or disposed.
     */
    private var pendingVisitSubscription: Disposable? = null
    /**
     * Holds the per-monitor subscriptions made in start.
     */
    private val disposables = CompositeDisposable()

    init {
        val hasLocationPermission = PermissionHelper(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
        )
        // Without either location permission the stored flag is forced to false, so
        // isPermissionGranted cannot report a stale true.
        if (!hasLocationPermission.hasAnyGranted()) {
            GlobalPrefs.getInstance().putBoolean2(PREF_KEY_ENABLED, false)
        }
    }

    override fun start() {
        // This guard keeps repeated start calls from adding a second forwarder, which would
        // deliver each event to the listener twice.
        if (pendingVisitSubscription == null || pendingVisitSubscription!!.isDisposed) {
            pendingVisitSubscription = visitSubject
                .observeOn(Schedulers.computation())
                .subscribe { beaconController.onBeaconEvent(it) }
        }

        synchronized(beacons) {
            for (beacon in beacons) {
                // Monitors already running are skipped. An error from a monitor's stream is only
                // logged, and that stream then ends.
                if (!beacon.isRunning) {
                    disposables.add(
                        beacon.observeEvents()
                            .subscribeOn(Schedulers.single())
                            .subscribe(
                                { visitSubject.onNext(it) },
                                { Logger.error("DefaultBeaconDelegateManager", it.message) },
                            ),
                    )
                }
            }
        }

        // Tracked on every start call, including repeated ones.
        GameApi.getInstance().trackAction(TrackingEvent.ENABLE_BLUETOOTH)
    }

    override fun stop() {
        pendingVisitSubscription?.dispose()
        for (beacon in beacons) {
            beacon.stop()
        }
        // clear disposes the current subscriptions but keeps the container usable, so a later
        // start can add to it again.
        disposables.clear()
    }

    override fun requestPermission(
        activity: ComponentActivity?,
        enabled: Boolean,
        callback: LocationPermissionHelper.PermissionCallback?,
    ) {
        // Example: enabled is true but no monitor reports hasPermission, so this is false and the
        // stop branch stores false.
        val shouldEnable = enabled && this.isLocationEnabled()

        // Every outcome is persisted before the caller is notified, so isPermissionGranted
        // reflects the last request.
        val finalCallback: (Boolean) -> Unit = { result ->
            GlobalPrefs.getInstance().putBoolean2(PREF_KEY_ENABLED, result)
            callback?.onResult(result)
        }

        if (shouldEnable) {
            // A weak reference keeps the suspended prompts from holding the activity alive.
            val weakActivity = WeakReference<Activity>(activity)

            // launch returns a non-null Job, so the elvis branch runs only when activity is null.
            activity?.lifecycleScope?.launch {
                val bluetoothEnabled = requestBluetoothEnable(weakActivity)
                // Runs after the Bluetooth step has resolved and is asked even if that step
                // returned false.
                val locationEnabled = requestLocationEnable(weakActivity)
                val isAvailable = bluetoothEnabled && locationEnabled

                if (isAvailable) {
                    start()
                    finalCallback(true)
                } else {
                    finalCallback(false)
                }
            } ?: finalCallback(false)
        } else {
            stop()
            // shouldEnable is always false in this branch, so false is stored.
            finalCallback(shouldEnable)
        }
    }

    /**
     * Returns true only when the global config allows beacons and at least one monitor reports
     * hasPermission; an empty set gives false.
     */
    override fun isLocationEnabled(): Boolean = synchronized(beacons) {
        if (AppConfig.isBeaconAllEnabled()) {
            var hasPermission = false
            for (beacon in beacons) {
                hasPermission = hasPermission or beacon.hasPermission()
            }
            hasPermission
        } else {
            false
        }
    }

    override fun isBluetoothEnabled(): Boolean {
        // Bluetooth counts as available when no monitor reports isBluetoothOn or the adapter is
        // on.
        val btAvailable = !anyBeaconHasPermission() || AppUtils.isBluetoothEnabled()
        return btAvailable && isPermissionGranted() && isLocationEnabled()
    }

    override fun addMonitor(monitor: BeaconMonitor) {
        synchronized(beacons) { beacons.add(monitor) }
    }

    override fun isPermissionGranted(): Boolean =
        GlobalPrefs.getInstance().getBoolean3(PREF_KEY_ENABLED, false)

    private fun anyBeaconHasPermission(): Boolean = synchronized(beacons) {
        beacons.any { it.isBluetoothOn }
    }

    private fun anyBeaconRequestsLocation(): Boolean = synchronized(beacons) {
        beacons.any { it.isAvailable }
    }

    /**
     * Resumes at once with true when Bluetooth is not needed or already on. Otherwise it waits for
     * the state listener, where a null result becomes false.
     */
    private suspend fun requestBluetoothEnable(
        weakActivity: WeakReference<Activity>,
    ): Boolean = suspendCoroutine { cont ->
        if (!anyBeaconHasPermission() || AppUtils.isBluetoothEnabled()) {
            cont.resume(true)
        } else {
            AppUtils.registerBluetoothStateListener(
                weakActivity.get(),
                BooleanResultListener(cont),
            )
        }
    }

    private suspend fun requestLocationEnable(
        weakActivity: WeakReference<Activity>,
    ): Boolean = suspendCoroutine { cont ->
        val locationManager = Controller.getAppContext()
            .getSystemService(Context.LOCATION_SERVICE) as? LocationManager

        // Without a LocationManager, location is treated as available.
        if (locationManager == null) {
            cont.resume(true)
        } else {
            // Before P, location is treated as on if either provider is on. Example: GPS off and
            // network on gives false here, so no prompt is shown.
            val needsLocationEnable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                !locationManager.isLocationEnabled
            } else {
                !(isProviderEnabledSafely(locationManager, LocationManager.GPS_PROVIDER) ||
                    isProviderEnabledSafely(locationManager, LocationManager.NETWORK_PROVIDER))
            }

            // The prompt is shown only when some monitor is available and location services are
            // off.
            if (anyBeaconRequestsLocation() && needsLocationEnable) {
                FeedbackFactory.fromDefaultController()
                    .setTextResource(StringIds.location_services_off)
                    .setDuration(MessageBuilder.Duration.SHORT)
                    .show()

                // Falls back to the application context when the activity has been collected.
                val task = LocationServices.getSettingsClient(weakActivity.get() ?: Controller.getAppContext())
                    .checkLocationSettings(LocationSettingsRequest.Builder().addLocationRequest(LocationRequest()).build())

                // Each listener resumes the continuation once, for whichever outcome the settings
                // task reaches.
                task.addOnCanceledListener(OnCanceledListener(cont))
                task.addOnSuccessListener(OnSuccessListener(cont))
                task.addOnFailureListener(OnFailureListener(weakActivity, cont))
            } else {
                cont.resume(true)
            }
        }
    }

    /**
     * Any exception from the provider query counts as that provider being disabled.
     */
    private fun isProviderEnabledSafely(locationManager: LocationManager, provider: String): Boolean {
        return try {
            locationManager.isProviderEnabled(provider)
        } catch (_: Exception) {
            false
        }
    }

    /** Callback adapter that resumes a coroutine with a boolean result. */
    private class BooleanResultListener(
        private val continuation: Continuation<Boolean>,
    ) : BooleanCallback {
        override fun onResult(result: Boolean?) {
            // A null result resumes with false.
            continuation.resume(result == true)
        }
    }

    private class OnCanceledListener(
        private val continuation: Continuation<Boolean>,
    ) : com.google.android.gms.tasks.OnCanceledListener {
        override fun onCanceled() {
            // Cancellation is reported as true, the same as success.
            continuation.resume(true)
        }
    }

    private class OnSuccessListener(
        private val continuation: Continuation<Boolean>,
    ) : com.google.android.gms.tasks.OnSuccessListener<LocationSettingsResponse> {
        override fun onSuccess(result: LocationSettingsResponse) {
            continuation.resume(true)
        }
    }

    private class OnFailureListener(
        private val weakActivity: WeakReference<Activity>,
        private val continuation: Continuation<Boolean>,
    ) : com.google.android.gms.tasks.OnFailureListener {
        override fun onFailure(exception: Exception) {
            val activity = weakActivity.get()
            if (exception is ResolvableApiException && activity != null) {
                try {
                    // Resumes with true as soon as the resolution screen is launched, with request
                    // code 0, and does not wait for the user's answer.
                    exception.startResolutionForResult(activity, 0)
                    continuation.resume(true)
                } catch (_: IntentSender.SendIntentException) {
                    continuation.resume(false)
                }
            } else {
                // Reached when the failure cannot be resolved or the activity is gone.
                Logger.logError("DefaultBeaconDelegateManager", "Error enabling GPS for beacons", exception)
                continuation.resume(false)
            }
        }
    }

    companion object {
        /**
         * Key for the stored enable outcome, written by requestPermission and the initializer and
         * read by isPermissionGranted.
         */
        const val PREF_KEY_ENABLED: String = "com.pritelor.beacon.PREF_KEY_ENABLED"
    }
}
