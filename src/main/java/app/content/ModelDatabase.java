/*
 * Reaches the local database through the core's AppServices data source. getDatabaseWrapper wraps
 * the underlying SQLCipher database in SqliteDB, or returns null when there is no database or it
 * is of another kind. getDatabaseVersion reads the version number as an int, and isDatabaseEmpty
 * checks whether that number is 0.
 */
package app.content;

import net.sqlcipher.database.SQLiteDatabase;

import app.database2.Database;
import app.database3.VersionNumber;
import app.setup.AppServices;
import app.util.Logger;
import app.util.SqliteDB;

import com.pritelor.core.model.ProductCore;

/**
 * Access to the local event database
 */
@Deprecated
public class ModelDatabase {

    public static SqliteDB getDatabaseWrapper() {
        final ProductCore core = ProductCore.getInstance();
        final Database database = core.getComponent(AppServices.class).createLocalDataSource().getDatabase();
        if (database != null) {
            // Only an SQLCipher SQLiteDatabase is wrapped. Any other object, or null, leads to the
            // null return.
            final Object db = database.getOptionalData();
            if (db instanceof SQLiteDatabase) {
                return new SqliteDB((SQLiteDatabase) db);
            }
        }

        return null;
    }

    public static int getDatabaseVersion() {
        // Stays -1 when there is no database, when the version is not a VersionNumber, or when an
        // exception is caught.
        int eventId = -1;
        try {
            final ProductCore core = ProductCore.getInstance();
            final Database database = core.getComponent(AppServices.class).createLocalDataSource().getDatabase();
            if (database != null) {
                final Database.DatabaseVersion currentVersion = database.getCurrentVersion();
                if (currentVersion instanceof VersionNumber) {
                    long preciseVal = ((VersionNumber)currentVersion).getValue();
                    // The long is narrowed to int, so values outside the int range wrap.
                    eventId = (int) preciseVal;
                }
            }
        } catch (Exception e) {
            Logger.logInfo("Database", "Database error", e);
        }

        return eventId;
    }

    /**
     * Returns whether the database is empty (has a version of 0)
     */
    public static boolean isDatabaseEmpty() {
        try {
            // getDatabaseVersion handles its own exceptions and reports failure as -1, so a
            // failure gives false here.
            return getDatabaseVersion() == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
