/*
 * Holds the attendees linked to one meeting in the encrypted database. describe and getAttendees
 * read the list lazily, once, through a join on the link table. addAttendee only appends in
 * memory, and saveAll writes each attendee and its link row.
 */
package app.ui;

import android.content.ContentValues;
import android.database.Cursor;

import app.content.Attendee2;
import app.favorites.EncryptedDatabaseManager;
import app.util.CursorUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Collection class with convenience methods for operations against the Meeting <-> Attendee joining table
 *
 */
public class MeetingAttendees {
    /**
     * Bound as the meeting_serial query and insert value; "-1" applies only until the constructor
     * overwrites it.
     */
    private String meetingSerial = "-1";
    private List<Attendee2> attendees = new ArrayList<>();
    /**
     * Set after the first read so later calls reuse the in-memory list instead of querying again.
     */
    private boolean loaded = false;

    public MeetingAttendees(String serial) {
        this.meetingSerial = serial;
    }

    private void saveAttendee(Attendee2 attendee) {
        ContentValues values = new ContentValues();
        values.put("attendee_serial", attendee.getSerial());
        values.put("meeting_serial", meetingSerial);
        SQLiteDatabase db = EncryptedDatabaseManager.getInstance().getDatabase();
        // CONFLICT_REPLACE makes re-saving an existing link overwrite it rather than fail.
        db.insertWithOnConflict("meeting_attendee_links", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private void loadAttendees() {
        if(!loaded) {
            // Get database connection
            SQLiteDatabase db = EncryptedDatabaseManager.getInstance().getDatabase();
            // Define query string for fetching data
            String query = "SELECT " + CursorUtil.joinEnumNames(EnumSet.allOf(Attendee2.AttendeeColumn.class))  +
                    " FROM meeting_attendee" +
                    " JOIN meeting_attendee_links on attendee_serial = "+ Attendee2.AttendeeColumn.serial+
                    " WHERE meeting_serial = ?";

            String serialFilter = meetingSerial;
            // Fetch cursor
            Cursor c = db.rawQuery(query, new String[] {serialFilter} );

            while(c.moveToNext()) {
                // Rows are appended, so attendees added before the first load stay ahead of the
                // loaded ones.
                attendees.add(new Attendee2(c));
            }
            c.close();

            loaded = true;
        }
    }

    /**
     * Build a string with one line per attendee in the collection
     */
    public String describe() {
        loadAttendees();

        StringBuilder b = new StringBuilder();

        for (Attendee2 row : attendees) {
            // Each line is first name, space, last name, ending in a newline; an empty list gives
            // "".
            b.append(row.getFirstName() + " " + row.getLastName());
            b.append("\n");
        }

        return b.toString();
    }

    public List<Attendee2> getAttendees() {
        loadAttendees();
        return attendees;
    }

    public void saveAll() {
        // Saves only the in-memory list; it does not load stored attendees first.
        for (Attendee2 attendee : attendees) {
            attendee.save();
            saveAttendee(attendee);
        }
    }

    /**
     * Add an Attendee2 without verifying that it's already in the list
     */
    public void addAttendee(Attendee2 attendee) {
        attendees.add(attendee);
    }

    public boolean hasAttendees() {
        // Reads the in-memory list without loading, so it is false before describe or getAttendees
        // unless attendees were added.
        return !attendees.isEmpty();
    }
}
