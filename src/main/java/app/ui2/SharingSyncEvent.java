/*
 * A tracking event named "profile_sharing" that carries both of its booleans as properties.
 */
package app.ui2;

import java.util.HashMap;
import java.util.Map;

import app.analytics.TrackingEvent;

/**
 * Tracked when the attendee turns sharing of their profile on or off in the privacy settings.
 */
class SharingSyncEvent implements TrackingEvent {
    private final boolean viewEnabled;
    private final boolean enabled;

    SharingSyncEvent(boolean viewEnabled, boolean enabled) {
        this.viewEnabled = viewEnabled;
        this.enabled = enabled;
    }

    @Override
    public String getName() {
        return "profile_sharing";
    }

    @Override
    public Map<String, Object> getProperties() {
        // A mutable map with the two keys "view_enabled" and "enabled", holding the boxed boolean
        // values.
        Map<String, Object> properties = new HashMap<>();
        properties.put("view_enabled", viewEnabled);
        properties.put("enabled", enabled);
        return properties;
    }
}
