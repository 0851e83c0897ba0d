/*
 * A single shared cache that maps each Event to its RegistrationStatus in a concurrent map.
 * findPending scans for a PENDING entry whose event overlaps a given one, and getStatus looks up
 * one event.
 */
package app.request;

import app.content.Event;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.sync.RegistrationStatus;

/**
 * Keeps a record of the registration states for particular appointments
 */
public class StatusCache {
    private static StatusCache instance;

    private Map<Event, RegistrationStatus> statuses = new ConcurrentHashMap<>();

    private StatusCache() {
    }

    public static synchronized StatusCache getInstance() {
        if (instance == null) {
            instance = new StatusCache();
        }

        return instance;
    }

    /**
     * Only the static reference is cleared. The next getInstance call builds a new empty cache,
     * while code still holding the old instance keeps its map.
     */
    public synchronized void reset() {
        instance = null;
    }

    /**
     * Returns the first overlapping pending event in the map's iteration order, which
     * ConcurrentHashMap does not define, or null if there is none.
     */
    public Event findPending(Event appt) {
        for (Map.Entry<Event, RegistrationStatus> entry : statuses.entrySet()) {
            if (RegistrationStatus.PENDING.equals(entry.getValue())) {
                Event pending = entry.getKey();
                if (pending.overlapsWith(appt)) {
                    return pending;
                }
            }
        }

        return null;
    }

    /**
     * Returns null when no status has been recorded for the event.
     */
    public RegistrationStatus getStatus(Event appt) {
        return statuses.get(appt);
    }
}
