/*
 * Reads key/value rows from one table of an SQLCipher database, serving text values from an
 * in-memory map and blob values straight from the table. The constructor fills the map and
 * getValue refills it when it is empty. Both normalize keys by trimming and lowercasing with
 * Locale.US, so lookups ignore case and surrounding spaces. An empty value column falls back to
 * the type column, both in the map and in getBlobValue. Missing keys and database errors surface
 * as KeyValueException.
 */
package app.content;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

import app.util.AppUtils;
import app.util.CursorUtil;
import app.util.Logger;
import app.util.SqliteDB;

/**
 * Column and table names are supplied by the caller, so one class serves any table with a key, a
 * value and a fallback column.
 */
public class KeyValueDbTable {

    /**
     * Static, so every instance reads and rebuilds the same map, keyed by the normalized key.
     */
    static final HashMap<String, String> memoryCache = new HashMap<>();
    private final SQLiteDatabase database;
    private final String keyColumn;
    private final String tableName;
    private final String valueColumn;
    private final String typeColumn;

    /**
     * Loads the cache right away; a closed database or missing table leaves the map as it was.
     */
    public KeyValueDbTable(SQLiteDatabase db, String tableName, String keyColumn, String valueColumn, String typeColumn) {
        this.database = db;
        this.tableName = tableName;
        this.keyColumn = keyColumn;
        this.valueColumn = valueColumn;
        this.typeColumn = typeColumn;

        //Load value cache
        rebuildMemoryCache2();
    }

    /**
     * Get a blob value by key
     * <b>NOTE:</b> If blob exist in field valueColumn will use that instead of the field typeColumn
     * @param key  The key String
     * @return byte[] of data
     * @throws KeyValueException -
     */
    public byte[] getBlobValue(String key) throws KeyValueException {
        // A missing or closed database yields an empty array instead of an exception.
        if ((database == null) || !database.isOpen()) {
            return new byte[0];
        }

        Cursor cr = null;
        byte[] blob = null;

        try {
            // LIKE compares ASCII letters without regard to case, in line with the lowercased keys
            // of the text cache; only the first matching row is read.
            cr = database.query(tableName,
                    new String[]{valueColumn, typeColumn} , keyColumn + " LIKE ?",
                    new String[]{key}, null, null, null, "1");

            if (cr != null && cr.getCount() > 0 && cr.moveToFirst()){
                byte[] blobData = cr.getBlob(0);
                // An empty or null value blob falls back to the blob in the type column.
                if (blobData == null || blobData.length == 0) {
                    blob = cr.getBlob(1);
                } else {
                    blob = blobData;
                }
            } else {
                // A missing row is reported as an exception, not as null.
                throw new KeyValueException("No blob value for: " + key);
            }
        } catch (SQLiteException e) {
            throw new KeyValueException(e);
        } finally {
            CursorUtil.closeQuietly(cr);
        }

        return blob;
    }
    public String getValue(String key) throws KeyValueException {
        String value = null;
        // A null key is rejected before the cache is touched.
        if (key == null) {
            throw new KeyValueException();
        }
        // An empty map is refilled first, so the first lookup after a cleared cache reads the
        // table again.
        if (KeyValueDbTable.memoryCache == null || KeyValueDbTable.memoryCache.isEmpty()) {
            rebuildMemoryCache2();
        }
        // Normalized the same way as when caching, e.g. " Theme " is looked up as "theme".
        key = key.trim().toLowerCase(Locale.US);

        // A key that is present with a null value returns null; only an absent key throws.
        if (!KeyValueDbTable.memoryCache.containsKey(key)) {
            throw new KeyValueException("No cached value for: " + key);
        } else {
            value = KeyValueDbTable.memoryCache.get(key);
        }

        return value;
    }

    /**
     * Replaces the whole shared map with the rows of this table. Nothing is cleared when the
     * database is closed or the table is missing, so earlier entries survive.
     */
    public void rebuildMemoryCache2() {
        if ((database == null) || !database.isOpen()) {
            return;
        }

        if (!SqliteDB.tableExists(new SqliteDB(database), tableName)) {
            return;
        }

        KeyValueDbTable.memoryCache.clear();

        Cursor cr = null;
        try {
            cr = database.query(tableName,
                    new String[]{keyColumn, valueColumn, typeColumn},
                    null, null, null, null,  null);
            // Each row is handled on its own; a failing row is logged and skipped without stopping
            // the rebuild.
            while (cr.moveToNext()) {
                try {
                    String key = cr.getString(0);
                    if (AppUtils.isNotEmpty(key)) {
                        key = key.trim().toLowerCase(Locale.US);
                        // Text values are cached directly, with an empty value replaced by the
                        // type column's text.
                        if (cr.getType(1) != Cursor.FIELD_TYPE_BLOB) {
                            String value = cr.getString(1);
                            if (value == null || value.length() == 0) {
                                value = cr.getString(2);
                            }
                            KeyValueDbTable.memoryCache.put(key, value);
                        } else {
                            // Blob values are not copied into the map; only the text of the
                            // non-null check is stored, and the bytes are read with getBlobValue.
                            boolean hasData = !cr.isNull(1);
                            KeyValueDbTable.memoryCache.put(key, String.valueOf(hasData));
                        }
                    }
                } catch (Exception e) {
                    Logger.logError("KeyValueDbTable", "rebuildMemoryCache()", e);
                }
            }
        } finally {
            CursorUtil.closeQuietly(cr);
        }
    }

    public boolean isOpen() {
        return (database != null && database.isOpen());
    }

    /**
     * Thrown for null keys, missing keys or rows, and wrapped SQLCipher exceptions.
     */
    public static class KeyValueException extends Exception {
        KeyValueException() {
            super();
        }

        KeyValueException(Throwable e) {
            super(e);
        }

        KeyValueException(String msg) {
            super(msg);
        }
    }
}
