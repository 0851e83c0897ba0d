package app.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import app.content.CachePrefs;
import app.content.ModelDatabase;

import com.selbero.azimov.Controller;

import java.util.Date;
import java.util.Objects;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Wraps one SQLCipher database handle; every instance method except getDatabase, compileStatement
 * and finalize checks first that the handle is set.
 */
public class SqliteDB {

    private SQLiteDatabase mDb;

    // When set, finalize closes the database.
    private boolean mIsReferenced;

    private SqliteDB() {
        // The SQLCipher native libraries must be loaded before any handle is used, so every
        // construction path runs this first.
        SQLiteDatabase.loadLibs(Controller.getAppContext());
    }

    public SqliteDB(SQLiteDatabase mDb) {
        this();
        this.mDb = mDb;
    }

    private void ensureOpen() {
        // Turns a missing handle into a NullPointerException carrying this message, instead of a
        // bare one at the call that follows.
        Objects.requireNonNull(mDb, "SqliteDB does not have a database");
    }

    /**
     * Format the date correctly so that is compatible with
     * our stored database ones.
     *
     * @param c The date
     * @return String
     */
    public static String formatDate(Date c) {
        // Stored dates are compared as text, so every date written must go through this same
        // formatter.
        return DateUtil.formatUtcDateTime(c);
    }

    /**
     * Return the double or null if the field is not set.
     *
     * @param c     The cursor
     * @param field The field position to load
     * @return Double or null
     */
    public static Double getDoubleOrNull(Cursor c, int field) {
        return (c.isNull(field)) ? null : c.getDouble(field);
    }

    /**
     * Never throws for a bad value: null, unparseable text and values that cannot be read as an
     * int all come back as 0, the same as a stored 0.
     */
    public static int getIntSafe(Cursor c, int field) {
        Integer ret = null;
        if (c.isNull(field)) {
            return 0;
        }
        try {
            ret = c.getInt(field);
        } catch (SQLiteException ex) {
            // When getInt fails, the field is read again as text and parsed as a decimal int, e.g.
            // "42" gives 42 and "4.2" gives 0.
            try {
                final String value = c.getString(field);
                if (value != null) {
                    ret = Integer.parseInt(value);
                }
            } catch (NumberFormatException nfe) {
                // swallow issue
            }
        }
        return (ret == null) ? 0 : ret;
    }

    /**
     * Do we have a database field on this table?
     *
     * @param tableName The table name
     * @param fieldName The field name
     * @return Boolean True if we found it
     */
    public static boolean hasField(String tableName, String fieldName) {
        return fieldExists(ModelDatabase.getDatabaseWrapper(), tableName, fieldName);
    }

    /**
     * Gets a string or default if the value is null or empty.
     *
     * @param cursor      The cursor
     * @param field       The field
     * @param defaultText The default text
     * @return String
     */
    public static String getStringOrDefault(Cursor cursor, int field, String defaultText) {
        String text = cursor.getString(field);
        // An empty string is treated the same as null, so a stored "" can never be returned.
        if (text == null || text.equals("")) {
            text = defaultText;
        }
        return text;
    }

    /**
     * Selects the alias if the table has the column, else the default
     * expression named as the column.
     *
     * @return String
     */
    public static String selectColumn(String tableName, String column, String defaultColumn, String alias) {
        // The alias is written out bare, so it must already name the column; otherwise the default
        // expression is selected under the column's name, and callers read one name either way.
        if (SqliteDB.hasField(tableName, column)) {
            return " " + alias;
        } else {
            return " " + defaultColumn + " AS " + column;
        }
    }

    /**
     * @param s The number of placeholders
     * @return String of placeholders string
     */
    public static String placeholders(int s) {
        // Builds s comma-separated markers, e.g. 3 gives "?,?,?"; zero or a negative count gives
        // "".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < s; i++) {
            if (builder.length() == 0) {
                builder.append("?");
            } else {
                builder.append(",?");
            }
        }
        return builder.toString();
    }

    /**
     * Mark the current transaction as successful.
     */
    public void commitTransaction() {
        ensureOpen();
        // Only marks success; nothing is written until endTransaction runs, and without this call
        // that end rolls back.
        mDb.setTransactionSuccessful();
    }

    /**
     * Begin a transaction
     */
    public void beginTransaction() {
        ensureOpen();
        mDb.beginTransaction();
    }

    public int countRows(String table) {
        int ret = 0;

        // The table name is joined into the SQL as it is, so it must be a real identifier and not
        // user input.
        try (Cursor c = rawQuery("SELECT COUNT(*) FROM " + table)) {
            if (c.moveToFirst())
                ret = c.getInt(0);
        } catch (Throwable tx) {
            // On any error the count comes back as 0, the same as an empty table.
            Logger.logError("com.selbero.azimov.util.SqliteDB", "count: " + table, tx);
        }

        return ret;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // The handle is closed here only when mIsReferenced is set, and nothing in this class sets
        // it.
        if (mIsReferenced && mDb != null && mDb.isOpen())
            mDb.close();
    }

    public SQLiteDatabase getDatabase() {
        return mDb;
    }

    /**
     * End a transaction.
     */
    public void endTransaction() {
        ensureOpen();
        mDb.endTransaction();
    }

    /**
     * Exec a sql statement
     *
     * @param sql The SQL statement
     */
    public void execSql(String sql) {
        ensureOpen();
        mDb.execSQL(sql);
    }

    /**
     * Get a blob value
     *
     * @param tbl    The table
     * @param col    The column name
     * @param where  where expression
     * @param args   The where arguments
     * @param group  The group by expression
     * @param having the filter expression
     * @param order  order expression
     */
    public byte[] getBlob(String	tbl, String col, String where, String[] args, String group, String having, String order) {
        byte[] ret = null;
        Cursor c = null;
        try {
            // Any failure, and a query with no rows, both give null; the two cannot be told apart.
            c = query(tbl, new String[] { col }, where, args, group, having, order);
            if (c.moveToFirst())
                ret = c.getBlob(0);
            c.close();
            c = null;
        } catch (Throwable ignored) {
        } finally {
            if (c != null)
                c.close();
        }
        return ret;
    }

    /**
     * Get an int from the passed arguments (single row and column)
     *
     * @param tbl    The table
     * @param col    The column name
     * @param where  where expression
     * @param args   The where arguments
     * @param group  The group by expression
     * @param having the filter expression
     * @param order  order expression
     * @param def    the default value
     */
    public Integer getInteger(String	tbl, String col, String where, String[] args, String group, String having, String order, Integer def) {
        Integer ret = def;
        Cursor c = null;
        try {
            c = query(tbl, new String[] { col }, where, args, group, having, order);
            // A SQL NULL in the first row reads as 0 here, not as def.
            if (c.moveToFirst())
                ret = c.getInt(0);
            c.close();
            c = null;
        } catch (Throwable ignored) {
        } finally {
            if (c != null)
                c.close();
        }
        return ret;
    }

    /**
     * Get a long from the passed arguments (single row and column)
     *
     * @param tbl    The table
     * @param col    The column name
     * @param where  where expression
     * @param args   The where arguments
     * @param group  The group by expression
     * @param having the filter expression
     * @param order  order expression
     * @param def    the default value
     */
    public long getLong(String	tbl, String col, String where, String[] args, String group, String having, String order, long def) {
        long ret = def;
        try (Cursor c = query(tbl, new String[] { col }, where, args, group, having, order)) {
            // Only the first row is read; later rows are ignored.
            if (c.moveToFirst())
                ret = c.getLong(0);
        } catch (Throwable ignored) {
        }

        return ret;
    }

    /**
     * Get a string
     * @param sql The sql query
     *
     * @return String The result
     */
    public String getString(String sql) {
        String result = null;
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql);
            if (cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
        } catch (Throwable e) {
            Logger.logInfo("com.selbero.azimov.util.SqliteDB", "getString", e);
        } finally {
            CursorUtil.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * Get a String from the passed arguments (single row and column)
     *
     * @param tbl    The table
     * @param col    The column name
     * @param where  where expression
     * @param args   The where arguments
     * @param group  The group by expression
     * @param having the filter expression
     * @param order  order expression
     * @param def    default if empty cursor result
     * @return String
     */
    public String getStringOr(String tbl, String col, String where, String[] args, String group, String having, String order, String def) {
        String text = def;
        // A present row whose value is NULL gives null, not def; def is only used when there is no
        // row or the query fails.
        try (Cursor c = query(tbl, new String[] { col }, where, args, group, having, order)) {
            if (c.moveToFirst()) {
                text = c.getString(0);
            }
        } catch (Throwable e) { }
        return text;
    }

    /**
     * Get a String from the passed arguments (single row and column)
     *
     * @param query The query
     *
     * @return String
     */
    public String getStringFromQuery(SqlQuery query) {
        String text = null;
        Cursor cursor = null;
        try {
            cursor = rawQueryFromBuilder(query);
            if (cursor.moveToFirst()) {
                text = cursor.getString(0);
            }
            cursor.close();
            cursor = null;
        } catch (Throwable tx) {
            Logger.logInfo("com.selbero.azimov.util.SqliteDB", "getString", tx);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return text;
    }

    /**
     * Gets a double
     * @param sql The sql
     * @return double
     */
    public Double getDouble(String sql) {
        Double result = null;
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql);
            if (cursor.moveToFirst()) {
                // A NULL value and an empty result both come back as null.
                result = getDoubleOrNull(cursor, 0);
            }
            cursor.close();
            cursor = null;
        } catch (Throwable tx) {
            Logger.logInfo("com.selbero.azimov.util.SqliteDB", "get_double", tx);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Raw query without arguments
     *
     * @param sql The sql query
     *
     * @return Cursor
     */
    public Cursor rawQuery(String sql) throws SQLException {
        ensureOpen();
        return mDb.rawQuery(sql, null);
    }

    /**
     * @param sql The query
     * @param args The arguments
     *
     * @return Cursor The cursor
     */
    public Cursor rawQueryWithArgs(String sql, String[] args) throws SQLException {
        ensureOpen();
        return mDb.rawQuery(sql, args);
    }

    /**
     * Get a cursor using a sql string and where args
     *
     * @param query The query
     *
     * @return Cursor
     */
    public Cursor rawQueryFromBuilder(SqlQuery query) {
        ensureOpen();
        return mDb.rawQuery(query.getSql(), query.getArgs());
    }

    /**
     * Query with args, order, group by and filters
     *
     * @param tbl      Table name
     * @param cols     Table columns
     * @param whereCls Where clause
     * @param whereArg Where arguments
     * @param group    Group by
     * @param having   Filter
     * @param order    Order by
     *
     * @return Cursor
     */
    public Cursor query(String	tbl, String[] cols, String whereCls, String[] whereArg, String group, String having, String order) {
        ensureOpen();
        return mDb.query(tbl, cols, whereCls, whereArg, group, having, order);
    }

    public SQLiteStatement compileStatement(String sql) throws SQLException {
        // Unlike the other methods, this does not check the handle first, so a missing handle
        // fails with a bare NullPointerException.
        return mDb.compileStatement(sql);
    }

    /**
     * Check if a table exists
     *
     * @param db The database
     * @param tbl The table
     * @return boolean True if exists
     */
    public static boolean tableExists(SqliteDB db, final String tbl) {
        boolean ret = false;

        // The name is bound as an argument, so this is not cached and is checked again on every
        // call.
        Cursor c = db.rawQueryWithArgs("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?", new String[] { tbl });
        if (c != null) {
            ret = (c.getCount() > 0);
            c.close();
        }

        return ret;
    }

    /**
     * Check if a table exists, caching the result.
     *
     * @param db  The database
     * @param tbl The table
     * @deprecated
     */
    @Deprecated
    public static boolean tableExistsCached(SqliteDB db, final String tbl) {
        boolean ret;

        String key = "tableExists_" + tbl;
        final CachePrefs cachePrefs = CachePrefs.getInstance();

        ret = false;

        if (db != null) {
            // The answer stays cached for good, so a table created after the first check still
            // reads as missing until the cache is cleared.
            if (!cachePrefs.contains(key)) {
                Cursor c = db.rawQueryWithArgs("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?", new String[] { tbl });
                if (c != null) {
                    ret = (c.getCount() > 0);
                    c.close();
                }
                cachePrefs.putBoolean(key, ret);
            } else {
                ret = cachePrefs.getBoolean(key, false);
            }
        }
        return ret;
    }

    /**
     * Get a date from the cursor
     *
     * @param cursor The cursor
     * @param field The  field
     * @return Date The date
     */
    public static Date getDate(Cursor cursor, int field) {
        if (cursor.isNull(field)) {
            return null;
        }

        final String dt = cursor.getString(field);
        // Text with a 'T' at index 10, e.g. "2020-01-02T03:04:05Z", is parsed as ISO 8601;
        // anything else goes to the UTC date-time parser.
        if (dt.length() > 11 && dt.charAt(10) == 'T') {
            return DateUtil.parseIso8601(dt);
        }
        return DateUtil.parseUtcDateTime(dt);
    }

    /**
     * Check if a table has the field, caching the result.
     *
     * @param db The database
     * @param tbl The table name
     * @param field The field
     * @return boolean True if the field exists
     */
    public static boolean fieldExists(SqliteDB db, String tbl, String field) {
        boolean ret;

        String key = "fieldExists_" + tbl + "." + field;
        final CachePrefs cachePrefs = CachePrefs.getInstance();

        // Check if we have the result
        if (!cachePrefs.contains(key)) {
            // Whether the field exists is judged by whether this select fails; any exception,
            // including a bad table, counts as a missing field.
            final String sql = "SELECT " + field + " FROM " + tbl + " LIMIT 0,1";
            try {
                Cursor c = db.rawQuery(sql);
                ret = true;
                if (c != null)
                    c.close();
            } catch (Exception tx) {
                ret = false;
            }
            // Results are cached by table and field name, so a later schema change is not seen
            // while the cached entry remains.
            cachePrefs.putBoolean(key, ret);
        } else {
            ret = cachePrefs.getBoolean(key, false);
        }

        return ret;
    }
}
