/*
 * Holds one beacon-triggered action as immutable fields copied from a Builder that BeaconActionDao
 * fills straight from database columns. Identity rests on the serial alone, since equals and
 * hashCode both use it, so sets of actions collapse entries sharing a serial. Beyond plain getters
 * it derives a notification key from the deep link and picks the primary or fallback deep link as
 * a Nav. It also checks a time window and a signal-strength threshold.
 */
package app.beacon;

import android.net.Uri;
import android.text.TextUtils;

import analytics.Nav;

import app.content.DataObject;
import app.content.Event;

import app.util.DateUtil;

import java.util.Date;

@SuppressWarnings("WeakerAccess")
public class BeaconAction {
    private final String serial;
    private final TriggerType triggerType;
    private final Date timeStart;
    private final Date timeStop;
    private final long minDwellMillis;
    private final boolean inRange;
    private final boolean trackingFootfall;
    private final String message;
    private final String fallbackMessage;
    private final String deeplinkUrl;
    private final String fallbackDeeplinkUrl;
    private final boolean backgroundModeEnabled;
    /**
     * Minimum gap between repeated firings; BeaconTriggerTracker.canTrigger treats zero or less as
     * never firing again once a time has been recorded.
     */
    private final long triggerFrequencyMillis;
    private final int minRssi;
    private final String description;

    public BeaconAction(Builder builder) {
        this.serial = builder.serial;
        this.triggerType = builder.triggerType;
        this.timeStart = builder.timeStart;
        this.timeStop = builder.timeStop;
        this.minDwellMillis = builder.minDwellMillis;
        this.message = builder.message;
        this.fallbackMessage = builder.fallbackMessage;
        // The DAO copies a possibly null column into the builder, overriding its empty default, so
        // this falls back to an empty string and getUniqueKey always has a non-null string to
        // parse. The fallback link is kept as is because getDeeplinkMessage tests both with
        // TextUtils.isEmpty, which accepts null.
        this.deeplinkUrl = builder.deeplinkUrl != null ? builder.deeplinkUrl : "";
        this.fallbackDeeplinkUrl = builder.fallbackDeeplinkUrl;
        this.backgroundModeEnabled = builder.backgroundModeEnabled;
        this.inRange = builder.inRange;
        this.trackingFootfall = builder.trackingFootfall;
        this.triggerFrequencyMillis = builder.triggerFrequencyMillis;
        this.minRssi = builder.minRssi;
        this.description = builder.description;
    }

    /**
     * Builds the key sent as the alert's beacon action id: the serial alone, or serial, underscore
     * and the resolved event's serial when the deep link points at the current event. Example:
     * serial A1 linking to current event E9 gives A1_E9, anything else gives A1.
     */
    public String getUniqueKey() {
        String key = serial;
        Nav nav = new Nav(Uri.parse(deeplinkUrl));
        DataObject object = nav.resolveItem();
        if (nav.isCurrentEvent() && object instanceof Event) {
            return key + "_" + object.getSerial();
        }
        return key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BeaconAction action = (BeaconAction) o;
        // Both equals and hashCode dereference serial, so stored actions must carry a non-null
        // serial.
        return serial.equals(action.serial);
    }

    /**
     * Prefers the primary link and falls back when it is empty; returns null when both are empty
     * or null, which BeaconNotifier and BeaconTriggerTracker check before use.
     */
    public Nav getDeeplinkMessage() {
        String actualLink = this.deeplinkUrl;

        // Fallback to alternative deep link
        if (TextUtils.isEmpty(actualLink)) {
            actualLink = this.fallbackDeeplinkUrl;
        }

        if (TextUtils.isEmpty(actualLink)) {
            return null;
        }

        return new Nav(Uri.parse(actualLink));
    }

    public boolean isActiveNow() {
        Date now = DateUtil.currentDate();

        // Both bounds are inclusive and a null bound leaves that side open. Example: start 10:00
        // and stop 12:00 give true at exactly 12:00 and false one millisecond later.
        return (timeStart == null ||
                timeStart.before(now) || timeStart.equals(now)
        ) &&
        (
                timeStop == null ||
                timeStop.after(now) || timeStop.equals(now)
        );
    }

    public String getDeeplinkUrl() {
        return deeplinkUrl;
    }

    public String getFallbackDeeplinkUrl() {
        return fallbackDeeplinkUrl;
    }

    public String getFallbackMessage() {
        return fallbackMessage;
    }

    public String getMessage() {
        return message;
    }

    public long getMinDwellMillis() {
        return minDwellMillis;
    }

    public String getSerial() {
        return serial;
    }

    @Override
    public int hashCode() {
        return serial.hashCode();
    }

    public long getTriggerFrequencyMillis() {
        return triggerFrequencyMillis;
    }

    public TriggerType getTriggerType() {
        return triggerType;
    }

    public boolean isBackgroundModeEnabled() {
        return backgroundModeEnabled;
    }

    public boolean isInRange() {
        return inRange;
    }

    public boolean isTrackingFootfall() {
        return trackingFootfall;
    }

    public boolean isRssiInRange(int rssi) {
        // With minRssi -80, a reading of -70 passes while -80 fails because the comparison is
        // strict; minRssi 0 passes every reading and a positive minRssi passes none.
        return minRssi < 0 && minRssi < rssi || minRssi == 0;
    }

    @Override
    public String toString() {
        return "BeaconAction{" +
                "mSerial=" + serial +
                ", mTriggerType=" + triggerType +
                ", mTimeStart=" + timeStart +
                ", mTimeStop=" + timeStop +
                ", mMinDwellTimeInMilli=" + minDwellMillis +
                ", mMessage='" + message + '\'' +
                ", mFallbackMessage='" + fallbackMessage + '\'' +
                ", mDeeplinkUrl='" + deeplinkUrl + '\'' +
                ", mFallbackDeeplinkUrl='" + fallbackDeeplinkUrl + '\'' +
                ", mIsBackgroundModeEnabled=" + backgroundModeEnabled +
                ", mIsInRange=" + inRange +
                ", mIsTrackingFootFall=" + trackingFootfall +
                ", mTriggerFrequencyMilliseconds=" + triggerFrequencyMillis +
                ", mDescription=" + description +
                '}';
    }

    public static class Builder {
        String serial;
        TriggerType triggerType;
        Date timeStart;
        Date timeStop;
        long minDwellMillis;
        boolean inRange;
        boolean trackingFootfall;
        boolean backgroundModeEnabled;
        String message;
        String fallbackMessage;
        String deeplinkUrl = "";
        String fallbackDeeplinkUrl = "";
        long triggerFrequencyMillis;
        int minRssi;
        int maxRssi;
        String description;
    }
}
