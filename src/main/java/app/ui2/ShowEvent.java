/*
 * A tracking event named "interstitial_show" that carries no properties.
 */
package app.ui2;

import java.util.Map;

import app.analytics.TrackingEvent;

/**
 * Tracked when an interstitial has been shown.
 */
class ShowEvent implements TrackingEvent {
    @Override
    public String getName() {
        return "interstitial_show";
    }

    @Override
    public Map<String, Object> getProperties() {
        // Returns null rather than an empty map, so consumers get no property map at all.
        return null;
    }
}
