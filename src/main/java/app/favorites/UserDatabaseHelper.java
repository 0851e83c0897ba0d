/*
 * SQLCipher open helper for the user database file. On first open it builds the whole fixed
 * schema. On upgrade it either wipes and rebuilds everything or applies the meeting upgrade
 * statements, depending on the stored version. Tables registered at run time, through
 * EncryptedDatabaseManager.registerTable, go through createOrUpdateTable, which records each
 * table's name, owning class and version in user_table_info. When an open throws SQLiteException,
 * the exception is passed to SqlCipherMigrationHook together with a retry callback.
 */
package app.favorites;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.Controller;

import app.content.Meeting;
import app.content.Attendee2;

import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

import app.util.SqlQuery;
import app.util.CursorUtil;
import app.util.Logger;

import database.cipher.SqlCipherMigrationHook;

/**
 * Package-private; it is built only with a file name and, optionally, a hook.
 */
class UserDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Database version
     */
    static final int DB_VERSION = 35;
    /**
     * The same hook object is given to the superclass as its database hook and kept here to handle
     * failed opens.
     */
    private final SqlCipherMigrationHook recovery;

    /**
     * Builds a migration hook for the same file name, so the hook and the helper refer to one
     * database file.
     */
    UserDatabaseHelper(String file) {
        this(file, new SqlCipherMigrationHook(Controller.getAppContext(), file));
    }

    UserDatabaseHelper(String file, SqlCipherMigrationHook recovery) {
        // A null cursor factory means the default cursors are used; DB_VERSION decides whether the
        // superclass calls onCreate or onUpgrade.
        super(Controller.getAppContext(), file, null, DB_VERSION, recovery);
        this.recovery = recovery;
    }

    /**
     * The superclass calls this only for a database that has no schema version yet, so every table
     * is created at DB_VERSION.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * Creates all of the tables to be added to databases
     * 
     * @param db
     */
    private void createTables(SQLiteDatabase db) {
        // These favourites tables declare serial as UNIQUE, so there can be at most one row per
        // serial.
        db.execSQL("CREATE TABLE EventFavorites ( _id INTEGER PRIMARY KEY AUTOINCREMENT, serial INTEGER UNIQUE, pid TEXT, title TEXT, subtitle TEXT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, active INTEGER DEFAULT(1), synchronised INTEGER DEFAULT(0), synchronised_ext INTEGER DEFAULT(0) );");
        db.execSQL("CREATE TABLE IndexFavorites ( _id INTEGER PRIMARY KEY AUTOINCREMENT, serial INTEGER UNIQUE, pid TEXT, name TEXT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, active INTEGER DEFAULT(1), synchronised INTEGER DEFAULT(0), synchronised_ext INTEGER DEFAULT(0) );");
        db.execSQL("CREATE TABLE VenueFavorites ( _id INTEGER PRIMARY KEY AUTOINCREMENT, serial INTEGER UNIQUE, pid TEXT, name TEXT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, active INTEGER DEFAULT(1), synchronised INTEGER DEFAULT(0), synchronisedext INTEGER DEFAULT(0) );");
        // personal notes and ratings
        db.execSQL("CREATE TABLE NoteFavorites ( _id INTEGER PRIMARY KEY AUTOINCREMENT, serial INTEGER, pid TEXT, type TEXT, note TEXT, rating FLOAT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, active INTEGER DEFAULT(1), synchronised INTEGER DEFAULT(0) );");
        // attendee favorites
        db.execSQL("CREATE TABLE AttendeeFavorites ( _id INTEGER PRIMARY KEY AUTOINCREMENT, serial INTEGER UNIQUE, pid TEXT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, active INTEGER DEFAULT(1), synchronised INTEGER DEFAULT(0), synchronised_ext INTEGER DEFAULT(0) );");
        // Feedback/survey answers
        db.execSQL("CREATE TABLE FeedbackAnswers ( _id INTEGER PRIMARY KEY AUTOINCREMENT, pid TEXT, event_Serial TEXT, " + "type TEXT, set_id INTEGER, question_serial INTEGER, "
                + "ANSWER TEXT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP," + " synchronised INTEGER DEFAULT(0) );");
        // direct messages
        db.execSQL("CREATE TABLE DirectMessages ( _id INTEGER PRIMARY KEY AUTOINCREMENT, other_attendee_serial INTEGER, sent INTEGER, pid TEXT, message TEXT, " + "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"
                + " synchronised INTEGER DEFAULT(0), read INTEGER DEFAULT(0), uuid TEXT UNIQUE  );");
        // store live stream messages
        db.execSQL(LiveStreamMessageDao.CREATE_SQL);
        // this table holds all the live polls and their results in a given
        // event
        db.execSQL(
                "CREATE TABLE SessionLivePolls ( _id INTEGER PRIMARY KEY, " + "session_id TEXT, pid TEXT, question TEXT, type TEXT, "
                        + "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, options TEXT, "
                        + "results TEXT, num_users INTEGER, answers TEXT, answers_sent INTEGER DEFAULT(0), time_open TIMESTAMP, "
                        + "time_close TIMESTAMP, active INTEGER DEFAULT(1), group_id INTEGER, "
                        + "chart_type TEXT, pvalue TEXT );");
        // game user actions
        db.execSQL("CREATE TABLE GameUserAction ( _id INTEGER PRIMARY KEY AUTOINCREMENT, pid TEXT, " + "action_type TEXT, ref TEXT, " + "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, synchronised INTEGER DEFAULT(0) );");

        // auxiliary attendee data
        db.execSQL("CREATE TABLE aux_attendee_data ( serial INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL, table_name TEXT, serial_ref TEXT NOT NULL, "
                + "title TEXT, subtitle TEXT, key TEXT NOT NULL, picture_url TEXT, link TEXT, "
                + "value TEXT, grouping TEXT, sort_order INTEGER, UNIQUE (serial_ref , key) );");

        // sync_tags is keyed by a text serial rather than an autoincrement id.
        db.execSQL("CREATE TABLE sync_tags ( active INTEGER, serial TEXT PRIMARY KEY, synced INTEGER );");

        db.execSQL("CREATE TABLE attendee_sync_time ( id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL, serial_ref TEXT NOT NULL, "
                + "sync_time INTEGER );");
        // meetings table
        db.execSQL(Meeting.CREATE_MEETING_TABLE);
        // social wall
        db.execSQL("CREATE TABLE social_messages (uuid TEXT PRIMARY KEY  NOT NULL , parent_uuid TEXT DEFAULT NULL, author_id TEXT, date DATETIME, like_count INTEGER, comment_count INTEGER, large_image_url TEXT, small_image_url TEXT, image_path TEXT, anonymous INTEGER, visible INTEGER, message TEXT )");
        // Sync state for social messages is kept apart from the messages themselves and keyed by
        // message uuid.
        db.execSQL("CREATE TABLE messages_sync (message_uuid TEXT PRIMARY KEY  NOT NULL,synced INTEGER DEFAULT (0) )");
        db.execSQL("CREATE TABLE user_likes (message_uuid TEXT PRIMARY KEY  NOT NULL , value INTEGER, synced INTEGER DEFAULT (0))");
        db.execSQL("CREATE TABLE social_likes (message_uuid TEXT NOT NULL , attendee_uuid TEXT,user_name TEXT, PRIMARY KEY (message_uuid,attendee_uuid))");
        // social comments
        db.execSQL("CREATE TABLE social_comment (uuid TEXT PRIMARY KEY  NOT NULL , parent_uuid TEXT, message TEXT, status TEXT, attendee_id INTEGER, anonymous INTEGER, visible INTEGER, synced INTEGER, date DATETIME)");
        // meetings/attendee relationship
        db.execSQL("CREATE TABLE meeting_attendee_links (meeting_serial integer NOT NULL, attendee_serial integer NOT NULL, PRIMARY KEY (attendee_serial,meeting_serial))");
        // attendees table
        db.execSQL(Attendee2.CREATE_TABLE);
        // location tracking
        db.execSQL("CREATE TABLE FootFallTracking ( uuid TEXT PRIMARY KEY, pid TEXT, lat DOUBLE, lng DOUBLE, level INTEGER, rssi INTEGER, beacon_major TEXT, timestamp TIMESTAMP  );");
        // hash tag management
        db.execSQL("CREATE TABLE hash_tag_message_links (hash_tag_id  integer NOT NULL, message_id text, PRIMARY KEY (hash_tag_id,message_id))");
        // The UNIQUE hash_tag column allows each tag text to be stored only once.
        db.execSQL("CREATE TABLE hash_tags (_id  integer NOT NULL PRIMARY KEY AUTOINCREMENT, hash_tag text UNIQUE)");
        // deleted records
        db.execSQL("CREATE TABLE deleted (deleted_serial TEXT PRIMARY KEY NOT NULL, synced INTEGER DEFAULT (0) )");
        // meeting extra data
        db.execSQL(Meeting.CREATE_EXTRA_TABLE);    
        // information about the user database
        db.execSQL("CREATE TABLE user_table_info ( 'name' TEXT UNIQUE, 'class' TEXT UNIQUE, 'version' INTEGER DEFAULT(0) );");
    }

    /**
     * Drops every table listed in sqlite_master, except SQLite's internal tables, in one transaction; any SQL error rolls back all
     * drops and is swallowed, leaving the schema as it was before recreateAll continues.
     */
    private void dropAllTables(SQLiteDatabase db) {
        // Builds SELECT DISTINCT tbl_name FROM sqlite_master, which lists each table name once
        // even when indexes also refer to it.
        SqlQuery query =
                new SqlQuery.Builder()
                        .distinct(true)
                        .columns(new String[] { "tbl_name" })
                        .table("sqlite_master")
                        .build();

        // The cursor is opened before the transaction and read while the drops run; it is closed
        // only in the finally block.
        Cursor c = db.rawQuery(query.getSql(), query.getArgs());

        db.beginTransaction();

        try {
            while (c.moveToNext()) {
                // Names starting with "sqlite_", such as sqlite_sequence, are internal and cannot
                // be dropped, so they are skipped.
                if (c.getString(0).startsWith("sqlite_")) {
                    continue;
                }
                // The name from sqlite_master is joined into the statement without quoting.
                db.execSQL("DROP TABLE IF EXISTS " + c.getString(0));
            }
            db.setTransactionSuccessful();
        } catch (SQLException se) {
            // ignored
        } finally {
            // Commits only when setTransactionSuccessful was reached; otherwise every drop is
            // rolled back.
            db.endTransaction();
            CursorUtil.closeQuietly(c);
        }
    }

    /**
     * Deletes tables, recreates them
     * 
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    private void recreateAll(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Logged before anything is dropped, with both versions, for example "from version 30 to
        // 35".
        String msg = "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data";
        Logger.info("UserDatabaseHelper", msg);

        // Drops must come first, because createTables uses plain CREATE TABLE. If the drops were
        // rolled back, the first create meets an existing table and its exception leaves
        // onUpgrade.
        dropAllTables(db);

        createTables(db);
    }

    /**
     * Creates/updates table
     * 
     * @param db
     *        the database
     * @param table
     *        as a {@link TableSchema} object
     */
    void createOrUpdateTable(SQLiteDatabase db, TableSchema table) {

        // Metadata table that maps each registered table name to its owning class and schema
        // version.
        final String infoTable = "user_table_info";

        // create the table info if it didn't already exist
        if (!EncryptedDatabaseManager.tableExists(db, infoTable)) {
            try {
                // tableExists answers from a CachePrefs entry once it has one. If that answer is
                // out of date and the table already exists, this CREATE fails and the error is
                // only logged.
                db.execSQL("CREATE TABLE user_table_info ( 'name' TEXT UNIQUE, 'class' TEXT UNIQUE, 'version' INTEGER DEFAULT(0) );");
            } catch (SQLException se) {
                Logger.logInfo("UserDatabaseHelper", "updateDB", se);
            }
        }

        // extract metadata
        String name = table.getTableName();
        // The version comes from the schema object, while the class name records which TableSchema
        // implementation owns the table name.
        int version = table.getVersion();
        String clazz = table.getClass().getName();

        // create new transaction for table info modification
        db.beginTransaction();
        // Starts as null, so the finally block can close it even when the query never ran.
        Cursor c = null;
        try {

            // Any SQLException inside this block skips setTransactionSuccessful. endTransaction
            // then rolls back everything done here: drops, creates, upgrade statements and the
            // metadata row.
            try {
                // query the table
                String[] cols = new String[] { "version", "class" };
                String[] selArgs = new String[] { name };
                String sel = "name = ? ";

                // keep hold of values based on current information 
                ContentValues cv = new ContentValues();
                // The same values serve for the update in the upgrade branch and for the insert in
                // the first-registration branch.
                cv.put("name", name);
                cv.put("version", version);
                cv.put("class", clazz);

                c = db.query(infoTable, cols, sel, selArgs, null, null, null);

                if (c != null && c.moveToFirst()) {
                    // extract information about current version and class
                    int oldVersion = c.getInt(0);
                    // Column 1 is class, matching the order of cols.
                    String oldClass = c.getString(1);

                    // fail fast if class wrong
                    if (!clazz.equals(oldClass)) {
                        // something wrong with this table => notify
                        SQLException se = new SQLException(name + " already exists and belongs to " + oldClass);
                        // Caught just below. It is logged and rolled back, so another class cannot
                        // take over a table name and the registration is skipped.
                        throw se;
                    }

                    // stored version of table is older than current
                    if (oldVersion < version) {

                        // try and get old table updates if they could be extracted
                        List<String> list = table.upgradeSql(oldVersion);
                        // For example, stored version 2 and current 3 run upgradeSql(2), then set
                        // the row to 3. A null list runs nothing but still raises the stored
                        // version. A stored version equal to or above the current one changes
                        // nothing.
                        if (list != null) {
                            // execute for the table, if any found
                            for (String sql : list) {
                                // Null or empty entries are skipped, so they do not reach execSQL.
                                if (!TextUtils.isEmpty(sql)) {
                                    db.execSQL(sql);
                                }
                            }
                        }
                        // update version, class etc.
                        db.update(infoTable, cv, sel, selArgs);
                    }

                } else {
                    // table not registered yet
                    String dropTableSql = "DROP TABLE IF EXISTS " + name;
                    // drop any existing table and create it
                    db.execSQL(dropTableSql);
                    // A name with no metadata row gets any same-named table dropped first,
                    // including one from createTables, so createSql always starts from an empty
                    // table.
                    db.execSQL(table.createSql());
                    // store the version info for the table
                    db.insert(infoTable, null, cv);
                }
                // transaction is good if it got here without exception
                db.setTransactionSuccessful();
            } catch (SQLException se) {
                // Logged only at verbose level; the caller gets no sign that registration failed.
                Logger.verbose("UserDatabaseHelper", "Error creating table " + name + ": " + se.getMessage());
            }
        } finally {
            // end transaction and close cursor
            db.endTransaction();
            // Runs after endTransaction; closeQuietly also copes with c still being null.
            CursorUtil.closeQuietly(c);
        }

    }

    /**
     * Converts to char[] so all opens go through the char[] overloads and their recovery; a null
     * password stays null.
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        return getReadableDatabase(password == null ? (char[]) null : password.toCharArray());
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        return getWritableDatabase(password == null ? (char[]) null : password.toCharArray());
    }

    /**
     * On SQLiteException, hands the exception and a retry callback to the hook; the database
     * returned is whatever the hook returns.
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase(char[] password) {
        try {
            return super.getReadableDatabase(password);
        } catch (SQLiteException e) {
            return recovery.openWithRecovery(e, () -> openReadableFallback(password));
        }
    }

    /**
     * Same pattern as the readable overload, with a writable retry as the callback.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase(char[] password) {
        try {
            return super.getWritableDatabase(password);
        } catch (SQLiteException e) {
            return recovery.openWithRecovery(e, () -> openWritableFallback(password));
        }
    }

    /**
     * Uses super directly, so a second failure inside the retry is not routed to the recovery hook
     * again. The readable retry opens the database writable.
     */
    private SQLiteDatabase openReadableFallback(char[] password) {
        return super.getWritableDatabase(password);
    }

    /**
     * Calls the superclass directly for the same reason: the overridden method, with its recovery,
     * is not entered a second time.
     */
    private SQLiteDatabase openWritableFallback(char[] password) {
        return super.getWritableDatabase(password);
    }
   

    /**
     * For example, old version 30 drops and rebuilds every table and loses all data, old version
     * 34 runs Meeting.UPGRADE_STATEMENTS, and old version 35 changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 34) {
            // reset the database
            recreateAll(db, oldVersion, newVersion);
        } else {
            if (oldVersion < 35) {
                // incremental updates
                for (String sql : Meeting.UPGRADE_STATEMENTS) {
                    db.execSQL(sql);
                }
            }
        }
    }

}
