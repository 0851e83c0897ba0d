/*
 * A tracking event named banner_impression whose only property is the item's serial, under the key
 * banner, in an immutable map built on each call.
 */
package app.ui;

import java.util.Collections;
import java.util.Map;

import app.analytics.TrackingEvent;
import app.content.ContentItem;

/**
 * Tracked when an ad banner is put up for display.
 */
public class AnswerEvent implements TrackingEvent {
    private final ContentItem item;

    public AnswerEvent(ContentItem item) {
        this.item = item;
    }

    @Override
    public String getName() {
        return "banner_impression";
    }

    @Override
    public Map<String, Object> getProperties() {
        return Collections.singletonMap("banner", item.getSerial());
    }
}
