/*
 * Loads a cursor from an SQLCipher database on the loader's background thread, either by running
 * raw SQL with positional args or by a table query built from projection, selection and sort
 * order. The constructor used decides the mode: a non-null rawSql makes loadInBackground call
 * rawQuery, otherwise it queries the stored table. The returned cursor carries a content observer
 * that forces a reload when its data changes.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import app.content.ModelDatabase;
import net.sqlcipher.database.SQLiteDatabase;

public class SqlCursorLoader extends CursorLoader {
    private String table;
    private boolean distinct;
    private String limit;
    private Loader<Cursor>.ForceLoadContentObserver observer;
    private SQLiteDatabase database;
    private String rawSql;

    public SqlCursorLoader(final Context context, final SQLiteDatabase database, final String table,
                           final String[] projection, final String selection,
                           final String[] selectionArgs, final String sortOrder) {
        // The content URI passed up is null because rows come from the database field, not a
        // content provider.
        super(context, null, projection, selection, selectionArgs, sortOrder);
        this.database = database;
        observer = new ForceLoadContentObserver();

        this.table = table;
    }


    private SqlCursorLoader(final Context context, final SqliteDB sqlitedb, final String rawSql, final String[] selectionArgs) {
        super(context);
        if (sqlitedb != null) {
            this.database = sqlitedb.getDatabase();
        }
        observer = new ForceLoadContentObserver();

        this.rawSql = rawSql;

        setSelectionArgs(selectionArgs);
    }

    @Deprecated
    public SqlCursorLoader(final Context context, final SqlQuery query) {
        // The database comes from the shared wrapper; if the wrapper is null, database stays null
        // and every load returns null.
        this(context, ModelDatabase.getDatabaseWrapper(), query.getSql(), query.getArgs());
    }

    public static SqlCursorLoader create(Context context) {
        SqlQuery sqlQuery = new SqlQuery();
        // WHERE 0 is always false, so the loader returns an empty cursor that still has an _id
        // column.
        sqlQuery.appendSql("SELECT 1 AS _id WHERE 0");
        return new SqlCursorLoader(context, sqlQuery);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = null;
        // With no database or a closed one the loader delivers null; a raw SQL failure is logged
        // and also yields null.
        if (database != null && database.isOpen()) {
            if (rawSql != null) {
                try {
                    cursor = database.rawQuery(rawSql, getSelectionArgs());
                } catch (Exception e) {
                    Logger.logError("SqlCursorLoader", "SQL ERROR", e);
                }
            } else {
                cursor = database.query(distinct, table, getProjection(), getSelection(), getSelectionArgs(), null, null, getSortOrder(), limit);
            }

            if (cursor != null) {
                // getCount makes the cursor fill its window here on the background thread rather
                // than later on the main thread.
                cursor.getCount();
                cursor.registerContentObserver(observer);
            }
        }


        return cursor;
    }


    public SqlCursorLoader(Context activity, final SqlQuery query, SQLiteDatabase sqLiteDatabase) {
        this(activity, sqLiteDatabase, query.getSql(), query.getArgs());
    }


    public SqlCursorLoader(Context activity, SQLiteDatabase sqLiteDatabase, final String sql, final String[] args) {
        super(activity);

        observer = new ForceLoadContentObserver();
        this.rawSql = sql;
        this.database = sqLiteDatabase;

        setSelectionArgs(args);
    }


    /** Reports a query made without an event database (the loader then returns no rows). */
    public static void handleMissingDatabase(Context context) {
        Logger.error("SqlCursorLoader", "No event database to query");
    }
}
