/*
 * Enumerates content object kinds and converts between short type codes, content objects and
 * database table names. getFromShortType turns a code into a constant. On that constant,
 * getDataObjectFromSerial builds the matching content object and getTableName gives its table.
 * INDEX is handled like EVENT_TYPE in both.
 */
package app.model;

import app.content.Attendee;
import app.content.DataObject;
import app.content.Event;
import app.content.EventType;
import app.content.Venue;

public enum ObjectType {
    VENUE,
    ATTENDEE,
    EVENT,
    INVALID,
    INDEX,
    EVENT_TYPE;

    /**
     * Unknown codes, the empty string included, yield INVALID. A null code throws
     * NullPointerException, because a switch on a String dereferences it.
     */
    public static ObjectType getFromShortType(String shortType) {
        ObjectType res;
        switch (shortType) {
            case "v":
                res = VENUE;
                break;
            case "e":
                res = EVENT;
                break;
            case "a":
                res = ATTENDEE;
                break;
            case "et":
                res = EVENT_TYPE;
                break;
            default:
                res = INVALID;
                break;
        }
        return res;
    }


    /**
     * The serial is parsed before the switch, so a non-numeric serial such as "12a" throws
     * NumberFormatException for every constant. A numeric serial on INVALID returns null.
     */
    public DataObject getDataObjectFromSerial(String serial){
        long serialNumber = Long.parseLong(serial);
        DataObject dataObject = null;
        switch (this) {
            case VENUE:
                dataObject = new Venue(serialNumber);
                break;
            case ATTENDEE:
                dataObject = new Attendee(serialNumber);
                break;
            case EVENT:
                dataObject = new Event(serialNumber);
                break;
            case INDEX:
                // same as event_type
            case EVENT_TYPE:
                dataObject = new EventType(serialNumber);
                break;
        }
        return dataObject;
    }

    /**
     * INVALID returns the empty string rather than null.
     */
    public String getTableName(){
        String tableName = "";
        switch (this) {
            case VENUE:
                tableName = "venue";
                break;
            case ATTENDEE:
                tableName = "attendee";
                break;
            case EVENT:
                tableName = "event";
                break;
            case INDEX:
                // same as event_type
            case EVENT_TYPE:
                tableName = "event_type";
                break;
        }
        return tableName;
    }
}
