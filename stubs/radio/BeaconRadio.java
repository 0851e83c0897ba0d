/*
 * Every radio shares one static subject, so a single sight call reaches each subscriber of any
 * radio. running turns on when an observeEvents subscription starts and off when it is disposed or
 * stop is called, though stop leaves the subscription open. isAvailable always answers true.
 */
package radio;

import android.os.Parcel;

import app.beacon.BeaconMonitor;
import app.beacon.Sighting;
import app.beacon.TriggerType;
import app.beacon.event.BeaconEvent;
import app.permission.PermissionHelper;
import app.util.AppUtils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Stand-in for the beacon radio (a device this host does not have; on a device the beacon vendors'
 * SDKs monitor the regions). It is a beacon monitor like theirs: instead of scanning, it is told
 * what comes in range: sight(serial, trigger, signal, tag) hands that visit to every running radio,
 * which delivers it as a monitor delivers its visits. It monitors with the location permission.
 */
public class BeaconRadio implements BeaconMonitor {
    private static final PublishSubject<BeaconEvent> IN_RANGE = PublishSubject.create();
    private volatile boolean running;

    /** A beacon (its major as the serial) is sighted with that signal (RSSI) and trigger. */
    public static void sight(String serial, TriggerType trigger, int signal, String tag) {
        IN_RANGE.onNext(new BeaconEvent(serial, trigger, new Signal(signal), System.currentTimeMillis(), 0, tag));
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean hasPermission() {
        return new PermissionHelper("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION").hasAnyGranted();
    }

    @Override
    public boolean isBluetoothOn() {
        return AppUtils.isBluetoothEnabled();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public Observable<BeaconEvent> observeEvents() {
        return IN_RANGE.doOnSubscribe(d -> running = true).doOnDispose(() -> running = false);
    }

    @Override
    public void stop() {
        running = false;
    }

    /** A sighting's received signal strength. */
    static class Signal implements Sighting {
        private final int signal;

        Signal(int signal) {
            this.signal = signal;
        }

        @Override
        public int getSignal() {
            return signal;
        }

        @Override
        public int compareTo(Sighting other) {
            return Integer.compare(signal, other.getSignal());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(signal);
        }
    }
}
