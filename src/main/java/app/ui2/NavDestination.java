/*
 * A tracking event named "deep_link" whose one property, "path", is the path of the Nav it holds.
 */
package app.ui2;

import java.util.Collections;
import java.util.Map;

import analytics.Nav;
import app.analytics.TrackingEvent;

/**
 * Tracked when a web page opens a deep link into the app: the path it goes to.
 */
class NavDestination implements TrackingEvent {
    private final Nav nav;

    NavDestination(Nav nav) {
        this.nav = nav;
    }

    @Override
    public String getName() {
        return "deep_link";
    }

    @Override
    public Map<String, Object> getProperties() {
        // The path is read from the held Nav each time this is called, not when the event is
        // built.
        return Collections.singletonMap("path", nav.getPath());
    }
}
