/*
 * Produces one device location as an RxJava Observable, asking for coarse location permission
 * first when it is missing. getLocation stores the activity weakly. The chain then checks location
 * settings and reads the permission state again. If permission is not granted it completes empty;
 * otherwise it subscribes to low-power fused location updates that end after the first fix or
 * error after five seconds. The stored activity is shared state: it supplies the context for the
 * settings check and hosts any resolution dialog, and each getLocation call replaces it.
 */
package app.location2;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import app.permission.PermissionHelper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.location.LocationSettingsResponse;

import io.reactivex.CompletableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationSettingsRequest;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.ApiException;

public class LocationFetcher {

    private final Context context;
    private final FusedLocationProviderClient locationClient;
    private final PermissionHelper permissionChecker;
    /**
     * Starts empty, so getContext falls back and handleResolution does nothing until getLocation
     * supplies an activity; the weak reference keeps a pending request from holding the activity
     * alive.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);

    public LocationFetcher(Context context) {
        this.context = context;
        this.permissionChecker = new PermissionHelper("android.permission.ACCESS_COARSE_LOCATION");
        this.locationClient = LocationServices.getFusedLocationProviderClient(context);
    }

    /**
     * Only a ResolvableApiException with a live activity can start the resolution flow, with 34 as
     * the request code the activity receives back; otherwise, or if sending the intent fails,
     * nothing happens and the caller carries on.
     */
    private void handleResolution(ApiException resolution) {
        try {
            Activity activity = activityRef.get();
            if (activity != null && resolution instanceof ResolvableApiException) {
                ((ResolvableApiException) resolution).startResolutionForResult(activity, 34);
            }
        } catch (IntentSender.SendIntentException e) {
            // Ignore the error
        }
    }

    /**
     * Errors with a TimeoutException when no location arrives within five seconds of subscribing,
     * unless the source completes first.
     */
    private Observable<Location> requestLocationWithTimeout() {
        return Observable.create(this::fetchLocationUpdates).timeout(5L, TimeUnit.SECONDS);
    }

    /**
     * Order matters: the settings check must complete before the permission state is read. A false
     * state is filtered out, so the subscriber sees an empty completion rather than an error, for
     * example when permission was revoked after getLocation started.
     */
    private Observable<Location> requestLocationOrLast() {
        return settingsObservable().andThen(Observable.create(this::fetchLastLocation)).filter(LocationFetcher::isGranted).flatMap(this::fallbackLocation);
    }

    /**
     * Used by both the settings check and the actual update request, so both describe the same
     * low-power request with a 5000 ms interval.
     */
    private LocationRequest buildLocationRequest() {
        return new LocationRequest().setPriority(LocationRequest.PRIORITY_LOW_POWER).setInterval(5000L);
    }

    private Context getContext() {
        Activity a = activityRef.get();
        return a != null ? a : context;
    }

    /**
     * Success and failure both end in onComplete, so an unsatisfied setting never stops the
     * location request; only status code 6 leads to a resolution attempt.
     */
    private void checkSettings(CompletableEmitter emitter, Task<LocationSettingsResponse> response) {
        try {
            response.getResult(ApiException.class);
        } catch (ApiException resolution) {
            if (resolution.getStatusCode() == 6) {
                handleResolution(resolution);
            }
        }
        emitter.onComplete();
    }

    /**
     * The emitter is completed later from the Task listener, not when this method returns.
     */
    private void ensureSettings(CompletableEmitter emitter) throws Exception {
        LocationSettingsRequest request = new LocationSettingsRequest.Builder().addLocationRequest(buildLocationRequest()).build();
        LocationServices.getSettingsClient(getContext()).checkLocationSettings(request).addOnCompleteListener((Task<LocationSettingsResponse> response) -> checkSettings(emitter, response));
    }

    private void fetchLocationUpdates(ObservableEmitter<Location> emitter) throws Exception {
        // Callbacks are delivered on the subscribing thread's looper; a thread without one gets
        // one prepared here.
        Looper looper = Looper.myLooper();
        if (looper == null) {
            Looper.prepare();
            looper = Looper.myLooper();
        }
        // The first result ends the stream, emitting its last location when there is one; a report
        // that location is unavailable ends it with no item. Both check isDisposed so nothing is
        // sent after cancellation.
        LocationCallback inner = new LocationCallback() {
            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                if (!emitter.isDisposed() && !locationAvailability.isLocationAvailable()) {
                    emitter.onComplete();
                }
            }

            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (!emitter.isDisposed()) {
                    Location lastLocation = locationResult.getLastLocation();
                    if (lastLocation != null) {
                        emitter.onNext(lastLocation);
                    }
                    emitter.onComplete();
                }
            }
        };
        // Registered before the request, so disposal, including disposal by the timeout, removes
        // the callback from the client.
        emitter.setCancellable(() -> locationClient.removeLocationUpdates(inner));
        // A failed registration task is turned into onError on the stream.
        locationClient.requestLocationUpdates(buildLocationRequest(), inner, looper).addOnFailureListener(emitter::onError);
    }

    /**
     * Emits one boolean, the current permission state, then completes; requestLocationOrLast
     * filters on it.
     */
    private void fetchLastLocation(ObservableEmitter<Boolean> emitter) throws Exception {
        emitter.onNext(permissionChecker.hasAllGranted());
        emitter.onComplete();
    }

    /**
     * Receives the outcome of the runtime permission request; a refusal becomes an
     * IllegalStateException error on the stream through flatMap.
     */
    private ObservableSource onPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            return requestLocationOrLast();
        }
        throw new IllegalStateException("Location permission denied");
    }

    /**
     * With permission already granted the chain starts directly; otherwise it waits for the
     * permission result. m is passed to requestPermissionsRx unchanged.
     */
    public Observable<Location> getLocation(Activity activity, String m) {
        activityRef = new WeakReference<>(activity);

        if (permissionChecker.hasAllGranted()) {
            return this.requestLocationOrLast();
        } else {
            return permissionChecker.requestPermissionsRx(activity, m)
                    .flatMap(this::onPermissionResult);
        }
    }

    private io.reactivex.Completable settingsObservable() {
        return io.reactivex.Completable.create(this::ensureSettings);
    }

    /**
     * Identity predicate for filter: true passes, false is dropped.
     */
    private static boolean isGranted(Boolean hasGranted) throws Exception {
        return hasGranted;
    }

    /**
     * Ignores its argument, which filter has already forced to true, and starts the timed update
     * request.
     */
    private ObservableSource fallbackLocation(Boolean hasAccessToLocationSettings) throws Exception {
        return requestLocationWithTimeout();
    }
}
