/*
 * Small checks used by detail screens: whether a DataObject is the signed-in attendee, and whether
 * a details item's state counts as shown.
 */
package app.util;

import app.adapter.DetailsItem;
import app.content.Attendee;
import app.content.DataObject;
import app.sync.AttendeeSyncManager;

public class EventChecks {
    /**
     * Only attendee objects can match. Their serial is compared with the user id held by the sync
     * manager, and any other type gives false.
     */
    public static boolean isCurrentUserAttendee(DataObject obj) {
        if (obj.isType("attendee")) {
            DataObject attendee = (Attendee) obj;
            AttendeeSyncManager manager = AttendeeSyncManager.getInstance();

            long userId = manager.getUserId();
            return attendee.getSerial() == userId;
        }

        return false;
    }

    /**
     * VISIBLE and HIDDEN both return true; every other state returns false.
     */
    public static boolean isVisibleState(DetailsItem eventDetailItem) {
        DetailsItem.State checkPoint = eventDetailItem.getState();
        switch (checkPoint) {
            case VISIBLE:
            case HIDDEN:
                return true;
            default:
                return false;
        }

    }
}
