/*
 * A tracking event named "hybrid_mode" whose one property, "mode", is the mode string it was built
 * with.
 */
package app.ui2;

import java.util.Collections;
import java.util.Map;

import app.analytics.TrackingEvent;

/**
 * Tracked when the attendee picks how they take part (in person or at home).
 */
class HybridModeEvent implements TrackingEvent {
    private final String mode;

    HybridModeEvent(String mode) {
        this.mode = mode;
    }

    @Override
    public String getName() {
        return "hybrid_mode";
    }

    @Override
    public Map<String, Object> getProperties() {
        // An immutable one-entry map. A null mode is kept as a null value.
        return Collections.singletonMap("mode", mode);
    }
}
