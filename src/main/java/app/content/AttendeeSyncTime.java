/*
 * Tracks when an attendee's auxiliary data was last synced, using one row per serial_ref in the
 * encrypted attendee_sync_time table. The constructor reads the stored time and row id,
 * isSyncFresh compares them with the configured lifetime, and save writes the current time back.
 */
package app.content;

import android.content.ContentValues;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

import app.config2.AppConfig;
import app.favorites.EncryptedDatabaseManager;

public class AttendeeSyncTime {

    private int syncTimeColumn = 0;
    private int idColumn = 1;
    private int syncId = -1;
    private String serialRef = "-1";
    private long syncTime = -1;

    public AttendeeSyncTime(String attendeeSerial) {

        // For the "-1" serial no query runs, so syncTime stays -1 and isSyncFresh is false unless
        // the lifetime exceeds the current clock.
        if (!"-1".equals(attendeeSerial)) {
            this.serialRef = attendeeSerial;

            Cursor cursor = getDatabase().query(
                    "attendee_sync_time",
                    new String[]{"sync_time", "id"},
                    "serial_ref = ?",
                    new String[]{serialRef},
                    null,
                    null,
                    null);

            if (cursor.moveToNext()) {
                syncTime = cursor.getLong(syncTimeColumn);
                syncId = cursor.getInt(idColumn);
            }

            cursor.close();
        }
    }

    public boolean isSyncFresh() {
        long syncTimeOut = AppConfig.getAuxAttendeesLifetime();

        // For example, with syncTime 1000 and a lifetime of 500, the data counts as fresh until
        // the clock passes 1500.
        return syncTime + syncTimeOut > System.currentTimeMillis();
    }

    public void save() {

        ContentValues cv = new ContentValues();
        cv.put("sync_time", System.currentTimeMillis());
        // The known id is written when one was read, so the replace-on-conflict insert targets the
        // row that was read. save does not update the syncTime field held in memory.
        if (syncId > -1) {
            cv.put("id", syncId);
        }
        cv.put("serial_ref", serialRef);

        getDatabase().insertWithOnConflict("attendee_sync_time", null, cv, SQLiteDatabase.CONFLICT_REPLACE);

    }

    private SQLiteDatabase getDatabase() {
        return EncryptedDatabaseManager.getInstance().getDatabase();
    }
}
