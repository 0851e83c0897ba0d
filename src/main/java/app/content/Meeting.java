/*
 * Models a meeting stored in the encrypted database's meeting table. Each meeting also has keyed
 * extras in meeting_extra and a MeetingAttendees list bound to its serial. Getters that call
 * ensureHydrated fill fields on demand through MeetingLoader, which left-joins the extras and
 * reads both by column ordinal; the Cursor constructor fills the meeting fields from a caller's
 * row. save writes the row, attendees and extras in one transaction, falling back from insert to
 * an update keyed by original_id.
 */
package app.content;

import android.content.ContentValues;
import android.database.Cursor;

import com.selbero.azimov.Controller;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

import app.favorites.EncryptedDatabaseManager;
import app.ui.MeetingAttendees;
import app.util.CursorUtil;
import app.util.DateUtil;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDB;

public class Meeting extends Entity2 {

    /**
     * Public and non-final, yet the table definitions, withTableName and every query read it, so
     * changing it redirects them all.
     */
    public static String tableName = "meeting";

    /**
     * Declaration order matters: bindCursor and populate read columns by ordinal, and
     * buildColumnList selects them in this order.
     */
    public enum MeetingColumn {
        name, start_time, end_time, location, _id, original_id, color, description, top_right_image, calendar_id, calendar_event_id;

        public String withTableName() {
            return tableName+"."+name();
        }

    }

    /**
     * This order fixes the positions of the extra columns, which follow the 11 meeting columns in
     * the joined load row.
     */
    public enum MeetingExtraColumn {
        key, value,serial, title, subtitle, link, picture_url;

        public String withTableName() {
            return "meeting_extra."+name();
        }
    }

    /**
     * The UNIQUE constraint on original_id makes save's insert fail for a meeting already stored,
     * which sends it down the update path.
     */
    public static final String CREATE_MEETING_TABLE = "CREATE TABLE "+tableName+"("
            + MeetingColumn._id+" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
            + MeetingColumn.start_time+" datatime, "
            + MeetingColumn.end_time+" datatime, "
            + MeetingColumn.location+" text,"
            + MeetingColumn.color+" text,"
            + MeetingColumn.name +" text, "
            + MeetingColumn.top_right_image +" text,"
            + MeetingColumn.description +" text,"
            + MeetingColumn.original_id +" text UNIQUE,"
            + MeetingColumn.calendar_id +" INTEGER DEFAULT(0), "
            + MeetingColumn.calendar_event_id +" INTEGER DEFAULT(0) "

            + ")";

    /**
     * One row per meeting and key, with a foreign key declaring cascade deletion of a meeting's
     * extras.
     */
    public static final String CREATE_EXTRA_TABLE = "CREATE TABLE meeting_extra("
            + MeetingExtraColumn.serial+" INTEGER,"
            + MeetingExtraColumn.key+" TEXT NOT NULL,"
            + MeetingExtraColumn.value+" TEXT DEFAULT NULL,"
            + MeetingExtraColumn.title+" TEXT DEFAULT NULL,"
            + MeetingExtraColumn.subtitle+" TEXT DEFAULT NULL,"
            + MeetingExtraColumn.link+" TEXT DEFAULT NULL,"
            + MeetingExtraColumn.picture_url+" TEXT DEFAULT NULL,"
            + " PRIMARY KEY ("+MeetingExtraColumn.serial+","+MeetingExtraColumn.key+"),"
            + " FOREIGN KEY ("+MeetingExtraColumn.serial+") "
            + "  REFERENCES "+tableName+"("+MeetingColumn._id+") "
            + "  ON DELETE CASCADE"
            + ")";

    /**
     * Rebuilds meeting_extra with the wider schema. The old table is renamed first so the new one
     * can take its name. Only serial, key and value are copied, leaving the new columns null, and
     * the old table is dropped last.
     */
    public static final String[] UPGRADE_STATEMENTS = {
        "ALTER TABLE meeting_extra RENAME TO meeting_extra_old;",
        CREATE_EXTRA_TABLE,
        "INSERT INTO meeting_extra (serial, \"key\", \"value\") SELECT serial, key, value FROM meeting_extra_old;",
        "DROP TABLE meeting_extra_old;",
    };


    private String description = "";
    private String location = "";
    private Date start_time;
    private Date end_time;
    private String color;
    private String top_right_image;
    private MeetingAttendees attendees;
    /**
     * -1 marks an unset calendar value. save then omits the column, so a new row gets the column
     * default 0.
     */
    private int calendar_id = -1;
    private long calendar_event_id = -1L;

    /**
     * Keyed by extension key, so adding the same key twice keeps only the latest values.
     */
    private Map<String, DataExtension> extra_data = new HashMap<>();

    /**
     * The attendee list is bound to the serial at construction; save rebinds it to the serial
     * actually stored.
     */
    public Meeting(long serial) {
        super(serial);
        attendees = new MeetingAttendees(getSerial()+"");
    }

    public Meeting(String originalSerial){
        super();
        attendees = new MeetingAttendees(getSerial()+"");
        this.originalSerial = originalSerial;
    }

    // constructor for parsing
    public Meeting(final Cursor cursor) {
        super();
        attendees = new MeetingAttendees(getSerial()+"");
        // The cursor must carry the meeting columns in MeetingColumn order; extras are not read
        // here.
        populate(cursor, this);
    }

    private MeetingLoader loader = new MeetingLoader();

    @Override
    protected void hydrate2() {
        loader.loadObject(this);
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public String getTypeName() {
        return "meeting";
    }

    private class MeetingLoader extends ModelLoader {
        MeetingLoader() {
            // Selects every meeting and extra column for one _id. This yields one row per extra,
            // or a single row with null extra columns when the meeting has none.
            super("SELECT "+buildColumnList()+" FROM "+tableName+" LEFT JOIN meeting_extra on "+MeetingColumn._id.withTableName()+" = "+MeetingExtraColumn.serial.withTableName()+" WHERE " +
                    MeetingColumn._id.withTableName() + " = ?1");
        }


        @Override
        protected void bindCursor(Entity2 obj, Cursor cursor) throws SQLException {
            Meeting newEvent = (Meeting)obj;
            newEvent.name = cursor.getString(MeetingColumn.name.ordinal());
            newEvent.start_time = SqliteDB.getDate(cursor, MeetingColumn.start_time.ordinal());
            newEvent.end_time = SqliteDB.getDate(cursor, MeetingColumn.end_time.ordinal());
            newEvent.location = cursor.getString(MeetingColumn.location.ordinal());
            newEvent.serial = cursor.getInt(MeetingColumn._id.ordinal());
            newEvent.originalSerial = cursor.getString(MeetingColumn.original_id.ordinal());
            newEvent.color = cursor.getString(MeetingColumn.color.ordinal());
            newEvent.top_right_image = cursor.getString(MeetingColumn.top_right_image.ordinal());
            newEvent.description = cursor.getString(MeetingColumn.description.ordinal());
            newEvent.calendar_id = cursor.getInt(MeetingColumn.calendar_id.ordinal());
            newEvent.calendar_event_id = cursor.getInt(MeetingColumn.calendar_event_id.ordinal());

            attendees.getAttendees();

            // extra columns follow the meeting columns in the joined row
            int valueOffset = MeetingColumn.values().length;
            // do/while because the cursor is already on the first row. For a meeting with no
            // extras the key is null and the row is skipped.
            do {
                // With an offset of 11 meeting columns, the key sits at index 11, value at 12,
                // title at 14, subtitle at 15 and picture_url at 17. The serial and link columns
                // are selected but not read.
                if (cursor.getString(MeetingExtraColumn.key.ordinal()+valueOffset) != null) {
                newEvent.addDataExtension(
                        cursor.getString(MeetingExtraColumn.key.ordinal()+valueOffset),
                        cursor.getString(MeetingExtraColumn.value.ordinal()+valueOffset),
                        cursor.getString(MeetingExtraColumn.title.ordinal()+valueOffset),
                        cursor.getString(MeetingExtraColumn.subtitle.ordinal()+valueOffset),
                        cursor.getString(MeetingExtraColumn.picture_url.ordinal()+valueOffset)
                );
                }

            } while (cursor.moveToNext());
        }

        @Override
        protected SQLiteDatabase getImageUrl() {
            return EncryptedDatabaseManager.getInstance().getDatabase();
        }
    };

    public static class DataExtension {

        public final String key;
        public final String value;
        public final String title;
        public final String subtitle;
        public final String pictureUrl;

        private DataExtension(String key, String value, String title, String subtitle, String pictureUrl) {
            // A null key fails here at once, matching the NOT NULL key column it is written to.
            this.key = Objects.requireNonNull(key, "DataExtension key must not be null");
            this.value = value;
            this.title = title;
            this.subtitle = subtitle;
            this.pictureUrl = pictureUrl;
        }
    }

    /**
     * Finds the local _id for an external id, doubling single quotes so the value can sit inside
     * the quoted SQL literal. Returns -1 when the database is unavailable or the lookup yields
     * null; otherwise the numeric result is truncated to long.
     */
    public static long queryIdByOriginal(String original_id) {
        String escapedId = original_id == null ? null : original_id.replace("'", "''");
        String queryId = "SELECT "+MeetingColumn._id+" FROM "+tableName+" WHERE "+MeetingColumn.original_id+" = '"+escapedId+"'";
        SqliteDB db;
        Double id;

        SQLiteDatabase d = getMeetingDatabase();
        if (d != null) {
            db = new SqliteDB(d);
            id = db.getDouble(queryId);
        } else {
            id = null;
        }

        if (id==null) {
            return -1;
        } else {
            return id.longValue();
        }
    }

    /**
     * Moves the current attendees onto a list bound to new_serial, so they are saved under the
     * meeting's stored id.
     */
    private void reloadAttendees(long new_serial) {
        List<Attendee2> old_attendees = attendees.getAttendees();
        attendees = new MeetingAttendees(""+new_serial);
        for (Attendee2 attendee : old_attendees) {
            attendees.addAttendee(attendee);
        }
    }

    /**
     * Sets only the meeting columns; top_right_image and extras stay as they were. The attendee
     * list is rebuilt for the serial just read, replacing the one the constructor bound.
     */
    private void populate(Cursor cursor, Meeting meeting) {
        meeting.name = cursor.getString(MeetingColumn.name.ordinal());
        meeting.start_time = SqliteDB.getDate(cursor, MeetingColumn.start_time.ordinal());
        meeting.end_time = SqliteDB.getDate(cursor, MeetingColumn.end_time.ordinal());
        meeting.description = cursor.getString(MeetingColumn.description.ordinal());
        meeting.location = cursor.getString(MeetingColumn.location.ordinal());
        meeting.serial = cursor.getInt(MeetingColumn._id.ordinal());
        meeting.originalSerial = cursor.getString(MeetingColumn.original_id.ordinal());
        meeting.color = cursor.getString(MeetingColumn.color.ordinal());
        meeting.calendar_id = cursor.getInt(MeetingColumn.calendar_id.ordinal());
        meeting.calendar_event_id = cursor.getInt(MeetingColumn.calendar_event_id.ordinal());

        attendees = new MeetingAttendees(meeting.serial+"");
        attendees.getAttendees();
    }

    /**
     * Produces the qualified meeting columns followed by the extra columns, comma-separated:
     * meeting.name,meeting.start_time,...,meeting_extra.picture_url. This is the layout
     * bindCursor's ordinals assume.
     */
    private String buildColumnList() {
        StringBuilder sb = new StringBuilder();

        MeetingColumn[] columns = MeetingColumn.values();
        for (MeetingColumn column : columns) {
            if (sb.length()>0) {
                sb.append(",");
            }
            sb.append(column.withTableName());
        }

        MeetingExtraColumn[] extraColumns = MeetingExtraColumn.values();
        for (MeetingExtraColumn column : extraColumns) {
            if (sb.length()>0) {
                sb.append(",");
            }
            sb.append(column.withTableName());
        }

        return sb.toString();
    }

    public static SQLiteDatabase getMeetingDatabase() {
        return EncryptedDatabaseManager.getInstance().getDatabase();
    }

    public boolean save() {
        ContentValues contentValues = new ContentValues();
        String start = DateUtil.formatUtcDateTime(start_time);
        String end = DateUtil.formatUtcDateTime(end_time);
        contentValues.put(MeetingColumn.start_time.name(), start);
        contentValues.put(MeetingColumn.end_time.name(), end);
        contentValues.put(MeetingColumn.name.name(), name);
        contentValues.put(MeetingColumn.original_id.name(), originalSerial);
        contentValues.put(MeetingColumn.color.name(), color);
        contentValues.put(MeetingColumn.description.name(), description);
        contentValues.put(MeetingColumn.location.name(), location);
        contentValues.put(MeetingColumn.top_right_image.name(), top_right_image);
        // Unset calendar values are left out, so an insert falls back to the column default and an
        // update keeps the stored value.
        if (calendar_id>-1) {
            contentValues.put(MeetingColumn.calendar_id.name(), calendar_id);
        }
        if (calendar_event_id>-1L) {
            contentValues.put(MeetingColumn.calendar_event_id.name(), calendar_event_id);
        }
        // A known serial is written as _id, so inserting a meeting whose row exists can fail on
        // the primary key as well as on original_id.
        if (serial > -1) {
            contentValues.put(MeetingColumn._id.name(), serial);
        }

        long item_id = -1;

        SQLiteDatabase db = getMeetingDatabase();
        try {
            // The meeting row and its extras are written inside this transaction, and they roll
            // back if an exception escapes before setTransactionSuccessful.
            db.beginTransaction();
            try {
                // The new row id is narrowed to int for serial.
                item_id = db.insertOrThrow(tableName, null, contentValues);
                serial = (int) item_id;
            } catch (SQLException e) {
                // The insert failed, so the row with this original_id is updated and its _id is
                // re-read into serial. If no row matches, serial keeps its earlier value. If the
                // update or query throws, serial becomes -1 and the save reports failure.
                item_id = -1;
                // try update
                Cursor cursor = null;
                try {
                    db.updateWithOnConflict(tableName, contentValues, MeetingColumn.original_id + "=?", new String[]{originalSerial}, SQLiteDatabase.CONFLICT_REPLACE);
                    cursor = db.query(tableName, new String[]{MeetingColumn._id.toString()}, MeetingColumn.original_id + "=?", new String[]{originalSerial}, null, null, null);
                    if (cursor.moveToFirst()) {
                        serial = cursor.getInt(0);
                    }
                } catch (SQLException e1) {
                    serial = -1;
                } finally {
                    CursorUtil.closeQuietly(cursor);
                }
            }
            // Attendees and extras are written only when a serial was obtained. Extras are
            // replaced wholesale: all rows for the serial are deleted, then each map entry is
            // inserted, so extras dropped from the map disappear from the table.
            if (item_id > -1 || serial > -1) {
                reloadAttendees(serial);
                attendees.saveAll();

                db.delete("meeting_extra", MeetingExtraColumn.serial + "=?", new String[]{String.valueOf(serial)});
                for (DataExtension data : extra_data.values()) {
                    ContentValues cv = new ContentValues();
                    cv.put(MeetingExtraColumn.serial.name(), serial);
                    cv.put(MeetingExtraColumn.key.name(), data.key);
                    cv.put(MeetingExtraColumn.value.name(), data.value);
                    cv.put(MeetingExtraColumn.title.name(), data.title);
                    cv.put(MeetingExtraColumn.subtitle.name(), data.subtitle);
                    cv.put(MeetingExtraColumn.picture_url.name(), data.pictureUrl);
                    db.insertWithOnConflict("meeting_extra", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // True when either the insert produced an id or the update path left a non-negative
        // serial.
        return item_id >= 0 || serial >= 0;
    }

    @Override
    public SqlCursorLoader createDataExtensionCursor(String key) {
        SqlQuery query = buildDataExtensionQuery(key);

        SqlCursorLoader cursorLoader =  new SqlCursorLoader(Controller.getAppContext(), query, getMeetingDatabase());
        return cursorLoader;
    }

    @Override
    protected SqlQuery buildDataExtensionQuery(String key) {
        SqlQuery.Builder builder = buildExtraQuery();
        builder.appendWhere(" AND ")
                .whereWithArgs(MeetingExtraColumn.key+"=? ", key);
        SqlQuery query = builder.build();
        return query;
    }

    private SqlQuery.Builder buildExtraQuery() {
        // Maps extras onto a fixed column set, with constant placeholders for _id, link and the
        // trailing values; the 'm' constant equals getUrlPrefix. Rows are filtered to this
        // meeting's serial.
        SqlQuery.Builder builder = new SqlQuery.Builder()
                .table("meeting_extra")
                .columns(
                        "-1 as _id",
                        MeetingExtraColumn.value+" as value",
                        MeetingExtraColumn.title+" as title",
                        MeetingExtraColumn.subtitle+" as subtitle",
                        "'' as link",
                        MeetingExtraColumn.picture_url+" as picture_url",
                        "'m'",
                        MeetingExtraColumn.serial+" as serial_ref",
                        "-1"
                )
                .whereWithArgs(MeetingExtraColumn.serial+"=?", this.serial);
        return builder;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStartTime(Date start_time) {
        this.start_time = start_time;
    }

    public void setEndTime(Date end_time) {
        this.end_time = end_time;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Only getters that call ensureHydrated trigger a database load; getName and getTopRightImage
     * return whatever is already set.
     */
    public String getLocation() {
        ensureHydrated();
        return location;
    }

    public String getColor() {
        ensureHydrated();
        return color;
    }

    public void setTopRightImage(String image_url) {
        this.top_right_image = image_url;
    }

    public String getTopRightImage() {
        return this.top_right_image;
    }

    public Date getStartTime() {
        ensureHydrated();
        return this.start_time;
    }

    public Date getEndTime() {
        ensureHydrated();
        return this.end_time;
    }

    public String getDescription() {
        ensureHydrated();
        return description;
    }

    /**
     * Delegates to the attendee list last bound by the constructor, populate or save.
     */
    public boolean hasAttendees() {
        return attendees.hasAttendees();
    }

    /**
     * A repeated key replaces the earlier extension in memory. Because the table's primary key is
     * serial plus key, it is also replaced on save.
     */
    public void addDataExtension(String key, String value, String title, String subtitle, String pictureUrl) {
        extra_data.put(key, new DataExtension(key, value, title, subtitle, pictureUrl));
    }

    @Override
    public String getDetailsDisplayType() {
        return getUrlPrefix();
    }

    @Override
    public int getItemCount() {
        return -666;
    }


    @Override
    public String getUrlPrefix() {
        return "m";
    }

    @Override
    public String getAdditionalInfo() {
        return "/agenda_item";
    }
}
