package app.adapter;

import java.util.Date;

/**
 * Read-only view of a post of the social wall (a message or a comment): uuid, text and date.
 */
public interface Post {
    String getUuid();
    String getText();
    Date getDate();

    /** The names the posting code (MessageSyncManager) reads. */
    default String getMessage() {
        return getText();
    }

    default Date getTimestamp() {
        return getDate();
    }

    /** The names agenda entries give the same. */
    default String getSerial() {
        return getUuid();
    }

    default String getTitle() {
        return getText();
    }
}
