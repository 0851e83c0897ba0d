/*
 * Lazily loads a tag's text from the tag table by serial, at most once per instance. Every getter
 * and setLoaded first calls ensureLoaded, which runs the query on first use. A missing row or
 * database marks the instance with serial "-1" and an empty value. The loaded flag is separate
 * state set by callers; the query never sets it.
 */
package analytics;

import android.database.Cursor;

import app.adapter.LoadableItem;
import app.attendee2.DatabaseAccessKt;

import net.sqlcipher.database.SQLiteDatabase;

public class TagValue implements LoadableItem {
    private static final String[] COLUMNS = new String[]{"serial", "tag"};
    private String value = "";
    private String serial;
    private boolean queried;
    private boolean loaded;

    public TagValue(String serial) {
        this.serial = serial;
    }

    private void queryTag(String where, String[] args) {
        // Set before the query, so a missing database or an empty result leaves the "-1" marker; a
        // found row overwrites it with the stored serial.
        serial = "-1";
        SQLiteDatabase database = DatabaseAccessKt.getDatabase();
        if (database == null) {
            return;
        }
        try (Cursor cursor = database.query("tag", COLUMNS, where, args, null, null, null)) {
            // Only the first matching row is used.
            if (cursor.moveToNext()) {
                value = cursor.getString(1);
                serial = cursor.getString(0);
            }
        }
    }

    private void ensureLoaded() {
        // Once the serial is "-1", no query is tried. Example: new TagValue("42") queries serial
        // 42 once; with no row, serial becomes "-1" and getValue returns "".
        if (serial.equals("-1")) {
            return;
        }
        // The flag keeps the query to a single run, even when the result leaves the serial
        // unchanged.
        if (!queried) {
            queried = true;
            queryTag("serial = ?", new String[]{serial});
        }
    }

    @Override
    public String getValue() {
        ensureLoaded();
        return value;
    }

    @Override
    public boolean isLoaded() {
        ensureLoaded();
        return loaded;
    }

    @Override
    public void setLoaded(boolean loaded) {
        ensureLoaded();
        this.loaded = loaded;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        TagValue other = (TagValue) obj;
        // Compares serials as they stand, without calling ensureLoaded; values are not compared.
        return serial.equals(other.serial);

    }

    @Override
    public String getSerial() {
        ensureLoaded();
        return serial;
    }

    @Override
    public String toString() {
        ensureLoaded();
        return value;
    }

    @Override
    public int hashCode() {
        // Uses the same field as equals, so equal items hash alike.
        return serial.hashCode();
    }
}
