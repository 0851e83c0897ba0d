/*
 * Keeps per-event-code user notes, ratings and favorite flags for events, event types, attendees
 * and venues in the NoteFavorites table, with every query scoped by the pid from getCurrentPid.
 * Local edits go through saveNote, which clears the synchronised flag. getUnsynchronisedFavorites
 * hands those rows to a sync step that later calls markSynchronised, while upsertFavorite writes
 * rows that arrive already synchronised. Readers get a merged, filtered cursor from
 * buildFavoritesCursor, a comma-joined serial list from getFavoriteSerials that feeds the per-type
 * loaders, or an e-mail built by showFavorites and shareFavorites.
 */
package app.favorites;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;

import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import app.bus.EventBus;
import app.content.Attendee;
import app.content.DataObject;
import app.content.Event;
import app.content.ModelDatabase;
import app.resources.StringIds;
import app.util.AppUtils;
import app.util.DateUtil;
import app.util.EntityFactory;
import app.util.Logger;
import app.util.SqlCursorLoader;

/**
 * User notes and ratings stored in the database
 */
public class FavoriteNotes extends BaseDbModel {
    /**
     * add or update a synchronised favorite - note and active flag
     */
    public static void upsertFavorite(String type, long serial, String note, int active, String utcTimestamp){

        // A missing timestamp becomes the current time, and a given one is parsed as ISO 8601 and
        // re-formatted, so stored values share the UTC format that findFavorite parses back.
        if (utcTimestamp == null) {
            utcTimestamp = DateUtil.formatUtcDateTime(new Date());
        } else {
            utcTimestamp = DateUtil.formatUtcDateTime(DateUtil.parseIso8601(utcTimestamp));
        }

        ContentValues cv = new ContentValues();
        // Rows written here come from the sync source, so they are flagged synchronised and are
        // not returned by getUnsynchronisedFavorites; the rating column is not touched.
        cv.put("synchronised", 1);
        cv.put("active", active);
        cv.put("note", note);
        cv.put("timestamp", utcTimestamp);

        // Existence is checked with the same pid, type and serial key the update uses; type,
        // serial and pid are only put on insert because they form that key.
        if (FavoriteNotes.findFavorite(type, serial) == null) {
            // add or insert
            cv.put("type", type);
            cv.put("serial", serial);
            cv.put("pid", getCurrentPid());

            database().insert("NoteFavorites", null, cv);
        } else {
            // update
            database().update("NoteFavorites", cv, "type = ? AND serial = ? AND pid = ?", new String[]{type, Long.toString(serial), getCurrentPid()});
        }
    }

    /**
     * show all the notes and ratings as an email
     */
    public static void showFavorites(Activity context) {
        // Both filters are off, so the cursor holds active rows of the current pid that have a
        // note or a positive rating and whose event, event type or venue row exists.
        Cursor c = FavoriteNotes.buildFavoritesCursor(context, false, false);
        // The array is sized from getCount and each cursor row fills the next slot, so count and
        // index stay in step.
        FavoriteNote[] favorites = new FavoriteNote[c.getCount()];

        int i = 0;
        while(c.moveToNext()) {
            FavoriteNote favorite = new FavoriteNote();
            favorite.type = c.getString(c.getColumnIndexOrThrow("type"));
            favorite.serial = c.getInt(c.getColumnIndexOrThrow("serial"));
            favorite.rating = c.getFloat(c.getColumnIndexOrThrow("rating"));
            favorite.note = c.getString(c.getColumnIndexOrThrow("note"));
            favorites[i++] = favorite;
        }
        c.close();

        // Favorites are passed in cursor order: type, category order, rating, then newest
        // timestamp.
        FavoriteNotes.shareFavorites(context, favorites);
    }


    /**
     * Share a custom array of favorite notes and ratings
     */
    public static void shareFavorites(Activity context, FavoriteNotes.FavoriteNote... favorites) {
        // A null activity returns without building anything, since every label string is read from
        // it.
        if (context == null) {
            return;
        }

        String title = context.getString(StringIds.notes_email_title) + " " + context.getString(StringIds.notes_email_title_suffix);
        StringBuilder body = new StringBuilder();

        for (FavoriteNotes.FavoriteNote favorite: favorites) {
            // Each favorite is turned back into its entity to get a display name; events also add
            // their display time on a second line.
            DataObject model = EntityFactory.createModel(favorite.type, favorite.serial);

            body.append(model.name()).append("\n");
            if (model instanceof Event) {
                body.append(((Event) model).getDisplayTime()).append("\n");
            }
            // A rating of zero means unrated, so no rating line is written; a null or empty note
            // is skipped the same way, and each entry ends with a blank line.
            if (favorite.rating > 0) {
                body.append(context.getString(StringIds.notes_email_rating_label)).append(" ").append(favorite.rating).append("\n");
            }
            if (!TextUtils.isEmpty(favorite.note)) {
                body.append(context.getString(StringIds.notes_email_note_label)).append(" ").append(favorite.note).append("\n");
            }
            body.append("\n");
        }

        // Only the title and body are filled; recipient and the last two arguments are passed as
        // null.
        AppUtils.sendEmail(context, null, title, body.toString(), null, null);
    }

    /**
     * get the valid favorite serial values for a given type (not restricted by entity existence)
     */
    public static String getFavoriteSerials(String type){

        // Returns active serials of the given type for the current pid that have a note or a
        // positive rating; unlike countFavorites, it does not check that the entity still exists.
        SQLiteDatabase db = database();
        Cursor c = db.query("NoteFavorites", new String[]{"serial"}, "pid = ? AND active = 1 AND type IS ? AND ( length(note)>0 OR ( rating>0 AND length(rating)>0 ) )",  new String[]{getCurrentPid(), type}, null, null, null);

        StringBuilder serials = new StringBuilder();
        // Commas go only between values, so rows 12, 40 and 7 give "12,40,7", one row gives "12"
        // and no rows give an empty string.
        while(c.moveToNext()){
            if (serials.length() != 0) {
                serials.append(",");
            }
            serials.append(c.getString(0));
        }
        c.close();
        return serials.toString();
    }

    private static String getCurrentPid() {
        // Every query in this class is scoped by this default event code; a null or empty code is
        // normalised to the empty string so it can still be bound as an argument.
        String pid = ProductCore.getInstance().getComponent(AppInfoProvider.class).buildAppInfo().getDefaultEventCode();
        return TextUtils.isEmpty(pid) ? "" : pid;
    }

    /**
     * get the count of valid favorites (restricted by entity existence)
     */
    public static int countFavorites(){
        // Uses the same note-or-rating filter as getFavoriteSerials but builds each entity and
        // counts it only when hasSerial is true, so rows pointing at entities that no longer exist
        // are left out.
        int count = 0;
        Cursor c = FavoriteNotes.database().rawQuery("SELECT type,serial FROM NoteFavorites" +
                " WHERE pid = ? AND active = 1 AND ( LENGTH(note)>0 OR ( rating>0 AND LENGTH(rating)>0 ) )", new String[]{getCurrentPid()});
        while(c.moveToNext()){
            DataObject mds = EntityFactory.createModel(c.getString(0), c.getLong(1));
            if(mds.hasSerial()){
                count++;
            }
        }
        c.close();
        return count;
    }

    /**
     * Builds one UNION query with a SELECT per surviving favorite row, each adding a category
     * column and an order column so the final ORDER BY can group event types by category;
     * onlyNewItems drops the note-or-rating filter and onlyActiveItems keeps only rows not yet
     * synchronised.
     */
    public static Cursor buildFavoritesCursor(Context context, boolean onlyNewItems, boolean onlyActiveItems) {
        SQLiteDatabase db = database();

        // The shared condition is inlined as text, so the pid is escaped here; it is appended both
        // to the serial lookups and to every generated SELECT so each part sees the same rows.
        String cndn = " AND active =1 AND pid = " + DatabaseUtils.sqlEscapeString(getCurrentPid()) + " ";

        if (!onlyNewItems)
            cndn += " AND  ( length(note)>0 OR ( rating>0 AND length(rating)>0 ) ) ";

        if(onlyActiveItems)
            cndn += " AND synchronised = 0";

        Cursor serialsCursor;
        Cursor c;
        String sql = "";
        // Events: a favorite gets a SELECT for each matching row in the event table, so one with
        // no event row adds nothing; event parts carry empty category and order values.
        serialsCursor = FavoriteNotes.database().query("NoteFavorites", new String[]{"serial"}, "type IS ? "+cndn, new String[]{"event"},null, null, null);
        while(serialsCursor.moveToNext()){
            long serial = serialsCursor.getLong(serialsCursor.getColumnIndexOrThrow("serial"));
            String selection = "serial = ? ";
            String[] selectionArgs = new String[] { String.valueOf(serial) };
            c = ModelDatabase.getDatabaseWrapper().query("event", new String[]{}, selection, selectionArgs, null, null, null);
            while(c.moveToNext()){
                // The first part starts with SELECT and each later one with UNION SELECT; UNION
                // also drops the identical rows produced when a serial matches more than once.
                sql += TextUtils.isEmpty(sql) ? "SELECT" : " UNION SELECT";
                sql += " *,  '' AS event_type_category, '' AS catOrder FROM NoteFavorites WHERE type  IS 'event' AND serial = "+serial+cndn;
            }
            c.close();
        }
        serialsCursor.close();

        serialsCursor = FavoriteNotes.database().query("NoteFavorites", new String[]{"serial"}, "type IS ?"+cndn, new String[]{"event_type"},null, null, null);
        while(serialsCursor.moveToNext()){
            long serial = serialsCursor.getLong(serialsCursor.getColumnIndexOrThrow("serial"));
            // Event types: reads the category name and sort order linked to the type; the left
            // joins still give a row with nulls when no category is linked, and those become empty
            // strings below.
            String sql2 = "SELECT  c.name AS event_type_category, c.sort_order AS sort FROM event_type AS t LEFT JOIN event_type_event_type_category_links AS l ON t.serial = l.event_type LEFT JOIN event_type_category AS c ON c.serial= l.event_type_category WHERE t.serial = "+serial;
            c = ModelDatabase.getDatabaseWrapper().rawQuery(sql2);
            if (c.moveToFirst()) {
                String event_type_category = c.getString(c.getColumnIndexOrThrow("event_type_category"));
                String catOrder = c.getString(c.getColumnIndexOrThrow("sort"));
                c.close();

                if (TextUtils.isEmpty(event_type_category))
                    event_type_category = "";
                if (TextUtils.isEmpty(catOrder))
                    catOrder = "";

                sql += TextUtils.isEmpty(sql) ? "SELECT" : " UNION SELECT";
                // Category values are read from the content database, so they are escaped before
                // being spliced into the SQL.
                sql += " *, "+ DatabaseUtils.sqlEscapeString(event_type_category) +" AS event_type_category, " + DatabaseUtils.sqlEscapeString(catOrder) + " AS catOrder FROM NoteFavorites WHERE type  IS 'event_type' AND serial = " + serial + cndn;
            } else {
                // No event_type row for this serial, so the favorite is left out.
                c.close();
            }
        }
        serialsCursor.close();

        // Attendee favorites are added without any lookup in the attendee data.
        serialsCursor = FavoriteNotes.database().query("NoteFavorites", new String[]{"serial"}, "type IS ?"+cndn, new String[]{"attendee"},null, null, null);
        while(serialsCursor.moveToNext()){
            long serial = serialsCursor.getLong(serialsCursor.getColumnIndexOrThrow("serial"));
            sql += TextUtils.isEmpty(sql) ? "SELECT" : " UNION SELECT";
            sql += " *,  '' AS event_type_category, '' AS catOrder FROM NoteFavorites WHERE type  IS 'attendee' AND serial = "+serial+cndn;
        }
        serialsCursor.close();

        // Venues: kept once per venue row with this serial, as for events; each part adds two
        // empty columns, keeping the column count equal across parts as UNION requires.
        serialsCursor = FavoriteNotes.database().query("NoteFavorites", new String[]{"serial"}, "type IS ?"+cndn, new String[]{"venue"},null, null, null);
        while(serialsCursor.moveToNext()){
            long serial = serialsCursor.getLong(serialsCursor.getColumnIndexOrThrow("serial"));
            String selection = "serial = ? ";
            String[] selectionArgs = new String[] { String.valueOf(serial) };
            c = ModelDatabase.getDatabaseWrapper().query(
                    "venue", new String[] { "original_serial" },
                    selection, selectionArgs, null, null, null);
            while(c.moveToNext()){
                sql += TextUtils.isEmpty(sql) ? "SELECT" : " UNION SELECT";
                sql += " *, '' AS venue_category, '' AS catOrder FROM NoteFavorites WHERE type  IS 'venue' AND serial = "+serial+cndn;
            }
            c.close();
        }
        serialsCursor.close();

        if(TextUtils.isEmpty(sql)){
            // With no surviving parts, an always-false query still yields a cursor.
            sql = "SELECT * FROM NoteFavorites WHERE 1 = 0"; // no favorites: returns an empty cursor
        }else{
            // DESC applies to timestamp only, so within a type and category, ratings sort
            // ascending and ties go to the newest row.
            sql += " ORDER BY type, catOrder, rating, timestamp DESC";
        }

        // The caller owns the returned cursor and must close it.
        Cursor result = db.rawQuery(sql, null);
        return result;
    }

    /**
     * Returns rows of the current pid whose synchronised flag is 0, inactive ones included, with
     * the active column; _id is selected so the caller can pass the sent ids to markSynchronised.
     */
    public static Cursor getUnsynchronisedFavorites() {
        SQLiteDatabase db = database();
        Cursor result = db.query(
                "NoteFavorites", new String[]{"_id", "type", "serial", "note", "timestamp", "active"}, "pid = ? AND synchronised=0", new String[]{getCurrentPid()}, null, null, null);
        return result;
    }

    /**
     * Matches a row of any active state by pid, type and serial and copies only note, rating and
     * parsed timestamp; returns null when no row exists, and uses the first row if several match.
     */
    public static FavoriteNote findFavorite(String type, long serial) {
        SQLiteDatabase db = database();
        Cursor c = db.query("NoteFavorites", new String[]{"note", "rating", "timestamp"}, "pid = ? AND type IS ? AND serial = ?", new String[]{getCurrentPid(), type, String.valueOf(serial)}, null, null, null);

        FavoriteNote favorite = null;
        if (c != null) {
            if(c.moveToFirst()){
                favorite = new FavoriteNote();
                favorite.type = type;
                favorite.serial = serial;
                favorite.note = c.getString(c.getColumnIndexOrThrow("note"));
                favorite.rating = c.getFloat(c.getColumnIndexOrThrow("rating"));
                favorite.timestamp = DateUtil.parseUtcDateTime(c.getString(c.getColumnIndexOrThrow("timestamp")));
            }
            c.close();
        }
        return favorite;
    }

    /**
     * Save a note and rating to the database
     */
    public static void saveNote(String type, long typeSerial, String text, float rating){
        SQLiteDatabase db = database();
        // If the database could not be opened, the save is dropped after a debug log.
        if (db == null) {
            Logger.debug("NoteFavorites", "Error Opening Database");
            return;
        }
        boolean hasChanges = false;
        if(text==null){
            text = "";
        }
        // Null text becomes empty and surrounding whitespace is trimmed, so a note of only spaces
        // counts as empty.
        text = text.trim();
        //start looking for the item
        FavoriteNote note = findFavorite(type, typeSerial);
        if (note == null) {
            // insert
            if (!TextUtils.isEmpty(text) || rating > 0) {
                ContentValues cv = new ContentValues();
                cv.put("type", type);
                cv.put("serial", typeSerial);
                cv.put("pid", getCurrentPid());
                cv.put("note", text);
                cv.put("rating", rating);
                cv.put("active", 1);
                try {
                    db.insert("NoteFavorites", null, cv);
                    hasChanges = true;
                } catch (SQLException e) {
                    Logger.debug("NoteFavorites", "saveEditedNote: " + e.getMessage());
                }
            }
        } else {
            // update
            ContentValues cv = new ContentValues();

            // An existing row is always overwritten, even with an empty note and zero rating,
            // which keeps the row but takes it out of the note-or-rating filters; synchronised
            // goes back to 0 so the sync step picks the change up.
            cv.put("note", text);
            cv.put("rating", rating);
            cv.put("synchronised", 0);
            cv.put("timestamp", DateUtil.formatUtcDateTime(new Date()));
            cv.put("active", 1);
            try {
                int result = db.update("NoteFavorites", cv, "pid = ? AND type IS ? AND serial = ?", new String[]{getCurrentPid(), type, String.valueOf(typeSerial)});
                hasChanges = true;
                Logger.debug("NoteFavorites", "Update status " + result);
            } catch (IllegalStateException | SQLException e) {
                Logger.debug("NoteFavorites", "saveEditedNote: " + e.getMessage());
            }
        }
        // Listeners are notified only after an insert or update call that did not throw; an empty
        // new note or a failed insert posts nothing.
        if(hasChanges) {
            EventBus.post(new FavoritesChangedEvent());
        }
    }

    /**
     * marks the given rows as synchronised
     */
    public static void markSynchronised(List<Integer> syncedItems){
        ContentValues cv = new ContentValues();
        cv.put("synchronised", 1);
        // The ids are joined into an IN list, so [3, 8] gives "_id IN (3,8)"; the pid condition
        // leaves rows of other event codes untouched.
        database().update("NoteFavorites", cv, "_id IN (" + TextUtils.join(",", syncedItems) + ") AND pid = ?",new String[]{getCurrentPid()});
    }

    public static SqlCursorLoader getAttendeeLoader(Context context, String[] projection) {
        // Each loader receives the comma-separated serials from getFavoriteSerials for its own
        // type.
        return Attendee.queryAttendeesByDisplayTypes(context, FavoriteNotes.getFavoriteSerials("attendee"), projection);
    }

    public static SqlCursorLoader getEventLoader(Context context, String[] projection) {
        return EventFavoriteDao.createQueryLoader(context, FavoriteNotes.getFavoriteSerials("event"), projection);
    }

    public static SqlCursorLoader getEventTypeLoader(Context context, String[] projection) {
        return ContentHelper.createEventTypeLoader(context, FavoriteNotes.getFavoriteSerials("event_type"), projection);
    }

    public static SqlCursorLoader getVenueLoader(Context context, String[] projection) {
        return VenueFavorites.createVenueLoader(context, FavoriteNotes.getFavoriteSerials("venue"), projection);
    }


    /**
     * Posted on the event bus after saveNote writes a row; it carries no data.
     */
    public static class FavoritesChangedEvent {

    }

    /**
     * Plain holder for one favorite; timestamp is only filled by findFavorite.
     */
    public static class FavoriteNote{
        public Date timestamp;
        public String type = "";
        public long serial = -1;
        public String note = "";
        public float rating = 0;

        @Override
        public String toString(){
            // Shows type, serial, UTC timestamp and at most the first 15 characters of the note,
            // so a 40-character note is cut to 15.
            return type + " " + serial + " " + DateUtil.formatUtcDateTime(timestamp) + " " + note.substring(0, Math.min(note.length(),15));
        }
    }
}
