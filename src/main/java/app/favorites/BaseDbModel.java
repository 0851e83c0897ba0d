/*
 * Base for data objects kept in the encrypted user database. Each instance reads through the
 * shared connection from EncryptedDatabaseManager, and column lookups select the row whose _id
 * equals the object's serial.
 */
package app.favorites;

import net.sqlcipher.database.SQLiteDatabase;

import app.content.DataObject;

import app.util.SqliteDB;

public abstract class BaseDbModel extends DataObject {

    @Override
    public String getColumnOrDefault(String column, String defaultVal) {
        SqliteDB db = new SqliteDB(database());
        // The serial is converted to a string and bound to the single _id placeholder; defaultVal
        // is passed through as the fallback.
        return db.getStringOr(getTableName(), column, " _id = ?", new String[] { String.valueOf(getSerial()) }, null, null, null, defaultVal);
    }

    protected BaseDbModel() {
        // nothing to do
    }

    public static SQLiteDatabase database() {
        return EncryptedDatabaseManager.getInstance().getDatabase();
    }

    @Override
    protected void hydrate2() {

    }

    @Override
    public String getTableName() {
        return null;
    }
}
