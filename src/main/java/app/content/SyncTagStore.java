/*
 * Keeps tag selections in the sync_tags table of the encrypted database. addTag inserts or
 * replaces a row that holds its active flag and synced set to 0, getSyncTags reads the rows back
 * with the selection taken from active, and markSynced sets synced to 1 for a list of serials.
 */
package app.content;

import android.content.ContentValues;
import android.database.Cursor;

import analytics.TagValue;

import app.adapter.RowItem;
import app.favorites.EncryptedDatabaseManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class SyncTagStore {

    public Collection<RowItem> getSyncTags() {

        Cursor c = getDatabase().query(
                "sync_tags",
                new String[]{"active", "serial"},
                null, null, null, null, null
        );
        List<RowItem> tags = new ArrayList<>();
        while (c.moveToNext()) {
            RowItem tag = new TagValue(c.getString(1));
            // The boolean written by addTag is stored as 1 or 0, so a row counts as selected only
            // when active is 1.
            tag.setSelected(c.getInt(0) == 1);
            tags.add(tag);
        }
        c.close();

        return tags;
    }

    public void markSynced(String serialList) {

        ContentValues args = new ContentValues();
        args.put("synced", 1);
        // serialList is placed straight into the IN clause and must already be comma-separated,
        // for example "3,5,9".
        getDatabase().update("sync_tags", args, "serial in (" + serialList + ")", null);

    }

    private SQLiteDatabase getDatabase() {
        return EncryptedDatabaseManager.getInstance().getDatabase();
    }

    public void addTag(RowItem tag) {

        ContentValues vals = new ContentValues();
        boolean active = tag.isSelected();
        vals.put("active", active);
        vals.put("serial", tag.getSerial());
        vals.put("synced", 0);
        // A conflicting row is replaced, so re-adding a tag resets synced to 0 and it is sent
        // again.
        getDatabase().insertWithOnConflict("sync_tags", null, vals, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
