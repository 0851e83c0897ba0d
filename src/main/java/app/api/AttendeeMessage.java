/*
 * Holds one stored attendee message read from the current row of a database cursor, as a
 * serializable value with getters only. The constructor neither moves nor closes the cursor, so
 * the caller positions it and owns it. A null cursor leaves every field at its default: 0, null or
 * false.
 */
package app.api;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;

import app.favorites.LiveStreamMessageDao;

public class AttendeeMessage implements Serializable {

    private int serial;
    private String message;
    private String timestamp;
    private LiveStreamMessageDao.ModerationStatus status;
    private String uuid;
    private boolean anonymous;
    private boolean synchronised;

    public AttendeeMessage(Cursor cursor) {
        if (cursor != null) {
            // getColumnIndexOrThrow throws IllegalArgumentException if the query did not select a
            // column, so every column named here must be present.
            serial = cursor.getInt(cursor.getColumnIndexOrThrow("attendee_serial"));
            timestamp = cursor.getString(cursor.getColumnIndexOrThrow("timestamp"));
            message = cursor.getString(cursor.getColumnIndexOrThrow("message"));
            String statusStr = cursor.getString(cursor.getColumnIndexOrThrow("status"));

            if (!TextUtils.isEmpty(statusStr)) {
                // The stored text is upper-cased before valueOf, so "approved" and "APPROVED" map
                // alike. A name with no matching constant throws IllegalArgumentException. Null or
                // empty text leaves status null.
                status = LiveStreamMessageDao.ModerationStatus.valueOf(statusStr.toUpperCase());
            }

            if (!cursor.isNull(cursor.getColumnIndexOrThrow("uuid"))) {
                uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
            }

            if (!cursor.isNull(cursor.getColumnIndexOrThrow("synchronised"))) {
                // Only the integer 1 means true. Any other value, or SQL NULL, leaves the flag
                // false.
                synchronised = cursor.getInt(cursor.getColumnIndexOrThrow("synchronised")) == 1;
            }

            if (!cursor.isNull(cursor.getColumnIndexOrThrow("anonymous"))) {
                anonymous = cursor.getInt(cursor.getColumnIndexOrThrow("anonymous")) == 1;
            }
        }
    }

    public int getSerial() {
        return serial;
    }

    public String getMessage() {
        return message;
    }

    public LiveStreamMessageDao.ModerationStatus getStatus() {
        return status;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public boolean isSynchronised() {
        return synchronised;
    }
}
