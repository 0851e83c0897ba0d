/*
 * Represents a wall comment using AgendaEntry's fields. The constructor passes the message first
 * and the uuid second. The parent uuid goes into the category slot, which getParentUuid reads
 * back.
 */
package app.content;

import java.util.Date;

/**
 * A comment of the social wall: an entry under its parent message (parent uuid), posted by an
 * attendee, kept in the user database's social_comment table until it is synced.
 */
public class Comment extends AgendaEntry {

    public Comment(String uuid, String message, String status, Attendee attendee, boolean anonymous, Date date, boolean visible, String parentUuid, boolean synced) {
        super(message, uuid, status, attendee, anonymous, date, visible, parentUuid, synced);
    }

    public String getParentUuid() {
        return getCategory();
    }
}
