/*
 * A tracking event named "interstitial_click" whose one property, "url", is the link it was built
 * with.
 */
package app.ui2;

import java.util.Collections;
import java.util.Map;

import app.analytics.TrackingEvent;

/**
 * Tracked when an interstitial's image has been tapped, with the link it opens (may be empty).
 */
class LoadEvent implements TrackingEvent {
    private final String url;

    LoadEvent(String url) {
        this.url = url;
    }

    @Override
    public String getName() {
        return "interstitial_click";
    }

    @Override
    public Map<String, Object> getProperties() {
        // An immutable one-entry map. The url is stored as given, even if empty or null.
        return Collections.singletonMap("url", url);
    }
}
