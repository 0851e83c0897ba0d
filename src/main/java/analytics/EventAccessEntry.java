/*
 * Carries one event's serial and raw access strings, plus the VisibilityState an evaluator assigns
 * later; getAccessValue and getTableName supply the allowed and type columns of an Allowed row.
 */
package analytics;

import app.model.VisibilityState;

public class EventAccessEntry {
    private final long serial;

    private final String accessRestriction;
    private final String accessEffect;
    private VisibilityState accessState;

    public EventAccessEntry(long serial, String accessRestriction, String accessEffect) {
        // Starts as enabled, so an entry that is never evaluated still reports that state's column
        // value.
        accessState = VisibilityState.enabled;
        this.serial = serial;
        this.accessRestriction = accessRestriction;
        this.accessEffect = accessEffect;
    }


    public int getAccessValue() {
        return accessState.getColumnValue();
    }

    public String getAccessEffect() {
        return accessEffect;
    }

    public String getAccessRestriction() {
        return accessRestriction;
    }

    public long getSerial() {
        return serial;
    }

    /**
     * A constant, so every entry maps to type event.
     */
    public String getTableName() {
        return "event";
    }

    public void setAccessState(VisibilityState accessState) {
        this.accessState = accessState;
    }

}
