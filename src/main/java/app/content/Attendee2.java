/*
 * Stores meeting attendees as rows of the meeting_attendee table in the encrypted database, keyed
 * by serial. An instance is built from a cursor row, and its name getters re-read that row by
 * serial once, lazily. save upserts the row and first derives a serial from the names when it
 * still holds the -1 placeholder.
 */
package app.content;

import android.content.ContentValues;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

import app.favorites.EncryptedDatabaseManager;

public class Attendee2  {

    public enum AttendeeColumn {
        first_name, last_name, serial;
    }


    public static final String CREATE_TABLE = "CREATE TABLE meeting_attendee ("+AttendeeColumn.first_name+" text, "+AttendeeColumn.last_name+" text,"+AttendeeColumn.serial+" integer PRIMARY KEY)";

    private String firstName = "";
    private String lastName = "";
    private String serial = "-1";
    private boolean loaded;

    /**
     * Reads by enum ordinal, so the cursor's columns must come in first_name, last_name, serial
     * order, as in the table definition. It leaves loaded false, so the first name getter still
     * queries the database.
     */
    public Attendee2(Cursor cursor) {
        firstName = cursor.getString(AttendeeColumn.first_name.ordinal());
        lastName = cursor.getString(AttendeeColumn.last_name.ordinal());
        serial = cursor.getString(AttendeeColumn.serial.ordinal());
    }

    private void ensureLoaded() {
        if (loaded) return;
        AttendeeColumn[] columns = AttendeeColumn.values();
        String[] columnNames = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            columnNames[i] = columns[i].name();
        }
        Cursor cursor = getDatabase().query("meeting_attendee", columnNames, AttendeeColumn.serial + " = ?", new String[]{serial}, null, null, null);
        try {
            // If no row matches the serial, the names keep their current values and loaded is
            // still set, so the lookup is never retried.
            if (cursor.moveToNext()) {
                lastName = cursor.getString(AttendeeColumn.last_name.ordinal());
                firstName = cursor.getString(AttendeeColumn.first_name.ordinal());
            }
        } finally {
            cursor.close();
        }

        loaded = true;
    }

    public String getFirstName() {
        ensureLoaded();
        return firstName;
    }

    public String getLastName() {
        ensureLoaded();
        return lastName;
    }

    public boolean save() {
        ContentValues cv = new ContentValues();
        cv.put(AttendeeColumn.first_name.name ( ), firstName);
        cv.put(AttendeeColumn.last_name.name ( ), lastName);

        if ("-1".equals(this.serial)) {
            this.serial = generateSerial();
        }

        cv.put(AttendeeColumn.serial.name ( ), this.serial);

        // Because the serial comes from the names, two attendees with identical first and last
        // names get the same serial, and the replace policy makes the later save overwrite the
        // earlier row. The method returns false only when the insert reports -1.
        long id = getDatabase().insertWithOnConflict("meeting_attendee", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        return id != -1;
    }

    private String generateSerial() {
        int hash = (firstName + lastName).hashCode();
        return ""+hash;
    }

    private SQLiteDatabase getDatabase() {
        return EncryptedDatabaseManager.getInstance().getDatabase();
    }

    public String getSerial() {
        return serial;
    }
}
