/*
 * Rate-limits beacon actions per action serial and keeps the set of venues the user is currently
 * inside. canTrigger compares the injected clock against the last time recordTrigger stored.
 * recordTrigger writes that time to memory and, as a serial___millis string, to a preference set
 * whose key carries the user suffix, which restoreForUser reads back. onBeaconTriggered adds or
 * removes the venue of an in-range action, and BeaconNotifier reads the count for its grouped
 * message.
 */
package app.beacon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import analytics.Nav;

import app.content.GlobalPrefs;
import app.content.Venue;

import app.util.AppUtils;
import app.util.Logger;

import app.bus.EventBus;

import app.tracking.AnalyticsEvent;

import javax.inject.Provider;

@SuppressWarnings({ "WeakerAccess", "UnusedReturnValue" })
public class BeaconTriggerTracker {
    private Map<String, Long> lastTriggerTimes = new ConcurrentHashMap<>();
    // Null until restoreForUser runs, and string concatenation then gives a preference key ending
    // in null.
    private String userSuffix;
    private final Set<Venue> activeRegions = Collections.synchronizedSet(new HashSet<>());
    private final GlobalPrefs preferences;
    private final Provider<Date> clock;

    public BeaconTriggerTracker(GlobalPrefs preferences) {
        this(preferences, Date::new);
    }

    // Only actions whose deep link resolves to a venue change the set: arrival and dwell add it,
    // departure removes it, and an analytics event is posted afterwards.
    private void updateRegion(BeaconAction action) {
        Nav nav = action.getDeeplinkMessage();
        if (nav != null) {
            Venue venue = nav.asDetailItem();

            if (venue != null) {

                switch (action.getTriggerType()) {
                    case ARRIVAL:
                    case DWELL:
                        activeRegions.add(venue);
                        break;

                    case DEPARTURE:
                        activeRegions.remove(venue);
                        break;
                }

                EventBus.post(new AnalyticsEvent());
            }
        }
    }

    // Never-recorded actions may always fire; recorded ones only once the gap reaches the
    // frequency. Example: frequency 60000 and last time 1000000 give false at 1059999 and true at
    // 1060000; a frequency of 0 blocks every repeat.
    public boolean canTrigger(BeaconAction action) {
        if (action == null) {
            return false;
        }

        long timeMillis = clock.get().getTime();
        Long lastTime = lastTriggerTimes.get(action.getSerial());

        if (lastTime != null) {
            long freqMillis = action.getTriggerFrequencyMillis();
            return freqMillis > 0L && timeMillis - lastTime >= freqMillis;
        }

        return true;
    }

    // Synchronized so two concurrent triggers cannot both read the old preference set and lose one
    // record; each call adds a new string, so the stored set grows with every trigger.
    public synchronized void recordTrigger(BeaconAction action) {
        String actionSerial = action.getSerial();
        long timeMillis = clock.get().getTime();
        TriggerRecord record = new TriggerRecord(actionSerial, timeMillis);
        String key = getPreferenceKey();
        Set<String> triggerRecords = preferences.getStringSet2(key, new HashSet<>());

        triggerRecords.add(record.serialize());

        // Sync back to preferences
        preferences.putSecureStringSet(key, triggerRecords);

        // Store in memory as well
        lastTriggerTimes.put(action.getSerial(), timeMillis);
    }

    // Iterating a synchronized set needs its lock held, hence the copy inside the block.
    public List<Venue> getActiveRegions() {
        synchronized (activeRegions) {
            return new ArrayList<>(activeRegions);
        }
    }

    public void onBeaconTriggered(BeaconAction action) {
        if (action != null) {
            if (action.isInRange()) {
                updateRegion(action);
            }
        }
    }

    // Sets the suffix first so the key names the new user; records are merged into the map without
    // clearing it, and ones with no serial are skipped.
    public void restoreForUser(String userId) {
        this.userSuffix = userId;
        Set<String> triggers = preferences.getStringSet2(getPreferenceKey(), new HashSet<>());
        for (String triggerStr : triggers) {
            TriggerRecord record = new TriggerRecord(triggerStr);

            if (AppUtils.isNotEmpty(record.actionSerial)) {
                lastTriggerTimes.put(record.actionSerial, record.timeMillis);
            }
        }
    }

    /**
     * Constructor allowing injection of prefs and clock
     *
     * @param preferences global prefs
     * @param clock provider of the current time
     */
    public BeaconTriggerTracker(GlobalPrefs preferences, Provider<Date> clock) {
        this.preferences = preferences;
        this.clock = clock;
    }

	public void clearActiveRegions() {
		activeRegions.clear();
	}

	public void clearTriggerTimes() {
		lastTriggerTimes.clear();
	}

	public int getActiveRegionCount() {
		return activeRegions.size();
	}

    String getPreferenceKey() {
        return "PREFS_BEACON_TRIGGER_SERIALIZATION" + userSuffix;
    }

    /**
     * Returns the trigger times.
     *
     * @return Map of trigger times
     */
    public Map<String, Long> getTriggerTimes() {
        return lastTriggerTimes;
    }

    /**
     * Helper class to serialize trigger record
     */
    protected static class TriggerRecord {
        private String actionSerial;
        private long timeMillis;

        public TriggerRecord(String serialized) {
            parse(serialized);
        }

        /**
         * Needs exactly two parts around ___: A1___5000 gives serial A1 and time 5000, while A1
         * alone or a serial containing ___ leaves both fields unset; a bad number keeps the serial
         * with time 0.
         */
        public void parse(String serialized) {
            if (AppUtils.isNotEmpty(serialized)) {
                String[] components = serialized.split("___");

                if (components.length == 2) {
                    actionSerial = components[0];

                    try {
                        timeMillis = Long.parseLong(components[1]);
                    } catch (NumberFormatException ex) {
                        Logger.error("BeaconHelper", "Invalid time " + components[1]);
                    }
                }
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            TriggerRecord record = (TriggerRecord) o;
            return timeMillis == record.timeMillis && (actionSerial != null ? actionSerial.equals(record.actionSerial) : record.actionSerial == null);
        }

        @Override
        public int hashCode() {
            int result = actionSerial != null ? actionSerial.hashCode() : 0;
            result = 31 * result + (int) (timeMillis ^ (timeMillis >>> 32));
            return result;
        }

        public TriggerRecord(String actionSerial, long timeMillis) {
            this.actionSerial = actionSerial;
            this.timeMillis = timeMillis;
        }

        public String serialize() {
            return actionSerial + "___" + timeMillis;
        }
    }
}
