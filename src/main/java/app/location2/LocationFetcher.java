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

import gp.BeaconDelegate;

import app.reactive.CompletableEmitter;
import app.reactive.Observable2;
import app.reactive.ObservableEmitter;
import app.reactive.ObservableSource;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import app.component.AppComponent;
import vo.Event;
import vo.LocationClient;
import vo.SettingsRequest;

import wn.ResolvableException;
import wn.StatusException;

/**
 * Produces at most one location. It asks for coarse location permission when needed and checks
 * location settings before requesting updates.
 */
public class LocationFetcher {

    private final Context context;
    private final LocationClient locationClient;
    private final PermissionHelper permissionChecker;
    /**
     * Starts empty so getContext falls back to the constructor context until getLocation supplies
     * an activity. The weak reference keeps the fetcher from holding the activity alive.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);

    public LocationFetcher(Context context) {
        this.context = context;
        this.permissionChecker = new PermissionHelper("android.permission.ACCESS_COARSE_LOCATION");
        this.locationClient = AppComponent.a(context);
    }

    private void handleResolution(StatusException resolution) {
        try {
            Activity activity = activityRef.get();
            // Resolution needs a live activity and a resolvable status; if sending the intent
            // fails, the settings check still completes.
            if (activity != null && resolution instanceof ResolvableException) {
                ((ResolvableException) resolution).c(activity, 34);
            }
        } catch (IntentSender.SendIntentException e) {
            // Ignore the error
        }
    }

    private Observable2<Location> requestLocationWithTimeout() {
        return Observable2.y(this::fetchLocationUpdates).P0(5L, TimeUnit.SECONDS);
    }

    private Observable2<Location> requestLocationOrLast() {
        // Settings are checked first. The permission result then goes through isGranted, and a
        // granted result leads to a fresh location request.
        return settingsObservable().e(Observable2.y(this::fetchLastLocation)).O(LocationFetcher::isGranted).S(this::fallbackLocation);
    }

    private LocationRequest buildLocationRequest() {
        // The settings check and the update request share this request, so both use the same
        // priority and 5000 value.
        return new LocationRequest().D1(LocationRequest.PRIORITY_LOW_POWER).B1(5000L);
    }

    private Context getContext() {
        Activity a = activityRef.get();
        return a != null ? a : context;
    }

    private void checkSettings(CompletableEmitter emitter, BeaconDelegate response) {
        try {
            response.m(StatusException.class);
        } catch (StatusException resolution) {
            // Only status 6 is handed to resolution; any other status is ignored.
            if (resolution.b() == 6) {
                handleResolution(resolution);
            }
        }
        // Always completes, even when settings are unsatisfied, so the location request still runs
        // afterwards.
        emitter.onComplete();
    }

    private void ensureSettings(CompletableEmitter emitter) throws Exception {
        SettingsRequest request = new SettingsRequest.Builder().a(buildLocationRequest()).b();
        AppComponent.b(getContext()).c(request).c((BeaconDelegate response) -> checkSettings(emitter, response));
    }

    private void fetchLocationUpdates(ObservableEmitter<Location> emitter) throws Exception {
        // Update callbacks are delivered on a Looper; a thread without one gets one prepared here.
        Looper looper = Looper.myLooper();
        if (looper == null) {
            Looper.prepare();
            looper = Looper.myLooper();
        }
        Event inner = new Event() {
            @Override
            public void a(LocationAvailability locationAvailability) {
                // Completes without a value once availability reports false, rather than waiting
                // for a result.
                if (!emitter.isDisposed() && !locationAvailability.o1()) {
                    emitter.onComplete();
                }
            }

            @Override
            public void b(LocationResult locationResult) {
                if (!emitter.isDisposed()) {
                    Location lastLocation = locationResult.o1();
                    if (lastLocation != null) {
                        emitter.onNext(lastLocation);
                    }
                    // Completes after the first result, so the stream emits at most one location;
                    // a null location completes it empty.
                    emitter.onComplete();
                }
            }
        };
        // A failed request reaches the subscriber as an error.
        locationClient.a(buildLocationRequest(), inner, looper).e(emitter::onError);
    }

    private void fetchLastLocation(ObservableEmitter<Boolean> emitter) throws Exception {
        emitter.onNext(permissionChecker.hasAllGranted());
        emitter.onComplete();
    }

    private ObservableSource onPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            return requestLocationOrLast();
        }
        // Denial reaches the subscriber as an error rather than an empty stream.
        throw new IllegalStateException("Location permission denied");
    }

    public Observable2<Location> getLocation(Activity activity, String m) {
        // Replaced on every call, so settings resolution uses the activity from the latest
        // request.
        activityRef = new WeakReference<>(activity);

        if (permissionChecker.hasAllGranted()) {
            return this.requestLocationOrLast();
        } else {
            return permissionChecker.requestPermissionsRx(activity, m)
                    .S(this::onPermissionResult);
        }
    }

    private app.reactive.Completable settingsObservable() {
        return app.reactive.Completable.h(this::ensureSettings);
    }

    private static boolean isGranted(Boolean hasGranted) throws Exception {
        return hasGranted;
    }

    /**
     * The boolean is ignored; this always requests a fresh location.
     */
    private ObservableSource fallbackLocation(Boolean hasAccessToLocationSettings) throws Exception {
        return requestLocationWithTimeout();
    }
}
