/*
 * Keeps user-placed map pins in an SQLCipher database file, "persistentstorage.db", managed by a
 * nested open helper. openDatabase must run before any other method: it closes any earlier helper,
 * loads the SQLCipher native libraries and creates a new helper. Insert, delete and the two update
 * methods each open a writable database and close it when done. The two queries read through the
 * readable database, and queryUserLocations returns its cursor still open. On a new file the
 * helper creates the UserLocations and ImageRatings tables. On an older file it adds ImageRatings
 * when missing and drops three other tables.
 */
package app.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import app.util.Logger;

/**
 * Stores user-placed map locations
 */
@Deprecated
public class UserLocationStore {

    /**
     * Null until openDatabase runs, so every other method needs openDatabase first.
     */
    private UserLocationsHelper helper;

    public void openDatabase(final Context context) {
        // Closes any previous helper before it is replaced.
        closeDatabase();
        // SQLCipher's native libraries must be loaded before any database is opened.
        SQLiteDatabase.loadLibs(context);
        helper = new UserLocationsHelper(context);
    }

    public void closeDatabase() {
        if (helper != null) {
            helper.close();
        }
    }

    public long insertUserLocation(String label, String latitude, String longitude, String iconName) {
        Logger.debug("PersistentStorage", "inserting custom pin into db");
        SQLiteDatabase writableDb = getWritableDb();
        ContentValues vals = new ContentValues();
        vals.put("label", label);
        vals.put("latitude", latitude);
        vals.put("longitude", longitude);
        vals.put("icon", iconName);
        // insert returns the new row id, or -1 if the insert fails.
        long pinId = writableDb.insert("UserLocations", null, vals);
        writableDb.close();
        return pinId;
    }

    public void deleteUserLocation(long pinId) {
        Logger.debug("PersistentStorage", "removing a custom pin");
        SQLiteDatabase writableDb = getWritableDb();
        // pinId is a long, so the concatenated clause holds only digits, for example "_id=42".
        writableDb.delete("UserLocations", "_id=" + pinId, null);
        writableDb.close();
    }

    public void updateLocationLabel(long locationId, String newLabel) {
        SQLiteDatabase writableDb = getWritableDb();
        final ContentValues vals = new ContentValues();
        vals.put("label", newLabel);
        // Changes the row with this id. Nothing changes when no row matches.
        writableDb.update("UserLocations", vals, "_id=?", new String[]{String.valueOf(locationId)});
        writableDb.close();
    }

    public void updateLocationIcon(long locationId, String newIcon) {
        SQLiteDatabase writableDb = getWritableDb();
        final ContentValues vals = new ContentValues();
        vals.put("icon", newIcon);
        writableDb.update("UserLocations", vals, "_id=?", new String[]{String.valueOf(locationId)});
        writableDb.close();
    }

    public Cursor queryUserLocations() {
        Logger.debug("PersistentStorage", "quering for custom pins");
        final String[] columns = {"_id", "label", "latitude", "longitude", "icon"};
        // The cursor is returned open and the database is not closed here, so the caller must
        // close the cursor.
        return getReadableDb().query("UserLocations", columns, null, null, null, null, null);
    }

    public String getLocationLabel(long pinId) {
        final String[] columns = {"label"};
        Cursor cursor = getReadableDb().query("UserLocations", columns, "_id=" + pinId, null, null, null, null);
        String label = null;
        if (cursor != null) {
            // The label stays null when no row has this id.
            if (cursor.moveToFirst()) {
                label = cursor.getString(0);
            }
            cursor.close();
        }
        return label;
    }

    private SQLiteDatabase getReadableDb() {
        return this.helper.getReadableDatabase("");
    }

    private SQLiteDatabase getWritableDb() {
        return this.helper.getWritableDatabase("");
    }

    /**
     * Helper to manage the database
     */
    private static class UserLocationsHelper extends SQLiteOpenHelper {


        UserLocationsHelper(Context context) {
            // Version 18: a new file runs onCreate, and a file with a lower version runs
            // onUpgrade.
            super(context, "persistentstorage.db", null, 18);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // latitude and longitude are declared INTEGER but receive strings. SQLite's INTEGER
            // affinity stores numeric-looking text as a number and keeps other text as text.
            db.execSQL("CREATE TABLE UserLocations ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "label TEXT," + "latitude INTEGER," + "longitude INTEGER,"
                    + "icon TEXT);");

            db.execSQL("CREATE TABLE ImageRatings ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "imageId TEXT,"
                    + "rating INTEGER"
                    + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int upgradeTo) {
            // from v2+
            if (oldVersion < 2) {
                // Files older than version 2 do not have ImageRatings, so it is created here.
                db.execSQL("CREATE TABLE ImageRatings ("
                        + "_id INTEGER PRIMARY KEY,"
                        + "imageId TEXT,"
                        + "rating INTEGER"
                        + ");");
            }

            // Removes three tables from files older than version 18. IF EXISTS keeps the statement
            // from failing when a table was never created.
            if (oldVersion < 18) {
                db.execSQL("DROP TABLE IF EXISTS pid_category");
                db.execSQL("DROP TABLE IF EXISTS cache_record");
                db.execSQL("DROP TABLE IF EXISTS pid");
            }
        }
    }
}
