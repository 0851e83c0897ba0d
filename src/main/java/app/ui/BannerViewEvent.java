/*
 * A tracking event named banner_view; each call builds an immutable single-entry map with the
 * item's serial under the key banner.
 */
package app.ui;

import java.util.Collections;
import java.util.Map;

import app.analytics.TrackingEvent;
import app.content.ContentItem;

/**
 * Tracked when an ad banner has been shown.
 */
public class BannerViewEvent implements TrackingEvent {
    private final ContentItem item;

    public BannerViewEvent(ContentItem item) {
        this.item = item;
    }

    @Override
    public String getName() {
        return "banner_view";
    }

    @Override
    public Map<String, Object> getProperties() {
        return Collections.singletonMap("banner", item.getSerial());
    }
}
