/*
 * Maps between data-object classes, module names and short codes. It creates an empty model from a
 * module name and id, derives a Venue from related objects, and shortens module names.
 * toVenueModel uses the instanceof checks to choose its branch.
 */
package app.util;

import androidx.annotation.NonNull;

import app.content.AdBanner;
import app.content.Attendee;
import app.content.DataObject;
import app.content.Event;
import app.content.EventType;
import app.content.Meeting;
import app.content.Venue;

/**
 * A small helper class that provides entity-type specific information for all supported entities
 */
public class EntityFactory {

    /**
     * A Venue is returned as it is, and an Event always yields a new Venue from its venue id. An
     * EventType yields one only when its venue reference is above zero, and anything else, null
     * included, gives null.
     */
    public static Venue toVenueModel(DataObject model) {
        if (isVenue(model))
            return (Venue) model;
        if (isEvent(model)) {
            Event event = (Event) model;
            return new Venue(event.getVenueId());
        }
        if (isIndex(model)) {
            EventType eventType = (EventType) model;
            long venueRef = eventType.getVenueRef();
            if (venueRef > 0)
                return new Venue(venueRef);
        }
        return null;
    }

    /**
     * 'index' and 'event_type' both build an EventType, and banner ids are narrowed to int. An
     * unknown module gives null, and a null module throws in the string switch.
     */
    public static DataObject createModel(String entityModule, long tmsId) {
        switch (entityModule) {
            case "venue": return new Venue(tmsId);
            case "event": return new Event(tmsId);
            case "attendee": return new Attendee(tmsId);
            case "meeting": return new Meeting(tmsId);
            case "advertising_banners": return new AdBanner((int) tmsId);
            case "index": // fall through
            case "event_type": return new EventType(tmsId);
        }
        return null;
    }

    /**
     * Matching ignores case, but the default returns the input as given, so 'Schedule' gives 'e'
     * and 'Meeting' gives 'Meeting'.
     */
    public static String toShortCode(@NonNull String module) {
        switch (module.toLowerCase()) {
            case "venue":
                return "v";
            case "schedule": // fall through
            case "event":
                return "e";
            case "attendee":
                return "a";
            case "index": // fall through
            case "event_type":
                return "et";
            default:
                return module;
        }
    }

    public static boolean isEvent(DataObject model) {
        return model instanceof Event;
    }

    public static boolean isMeeting(DataObject model) {
        return model instanceof Meeting;
    }

    public static boolean isVenue(DataObject model) {
        return model instanceof Venue;
    }

    public static boolean isIndex(DataObject model) {
        return model instanceof EventType;
    }

    public static boolean isAttendee(DataObject model) {
        return model instanceof Attendee;
    }
}
