/*
 * Reads the links between attendees and tags. getAttendeesLoader builds a cursor loader over the
 * attendees linked to one tag. getAttendees collects the tags for one attendee: it first adds the
 * stored sync tags, but only when that attendee is the current sync user, and then adds each
 * linked tag marked as selected. addSyncTags writes tags into SyncTagStore, which is the same
 * store that getAttendees reads for the current user.
 */
package app.content;

import android.content.Context;
import android.database.Cursor;

import analytics.TagValue;

import app.adapter.RowItem;
import app.attendee2.DatabaseAccessKt;
import app.sync.AttendeeSyncManager;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;

import com.selbero.azimov.Controller;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

public class AttendeeTags {

    public androidx.loader.content.Loader<Cursor> getAttendeesLoader(RowItem tagToQuery) {
        Context context = Controller.getAppContext();
        SQLiteDatabase db = DatabaseAccessKt.getDatabase();
        // When no database is open, the missing-database handler runs, but the loader is still
        // built and receives the null db.
        if (db == null) {
            SqlCursorLoader.handleMissingDatabase(context);
        }

        SqlQuery query = new SqlQuery();
        query.appendSql("SELECT attendee FROM attendee_tag_links WHERE tag = ?");
        // Query arguments are strings, so the serial is turned into text by concatenation, for
        // example 17 becomes "17".
        query.addArg("" + tagToQuery.getSerial());
        return new SqlCursorLoader(
                context,
                query,
                db
        );
    }

    public Collection<RowItem> getAttendees(String attendeeIdBeingEdited) {
        // Sync tags go in first, and HashSet.add never replaces an element that is already
        // present. So when a linked tag equals a sync tag, the sync tag keeps its own selected
        // flag.
        Set<RowItem> tags = new HashSet<RowItem>();
        collectAttendees(attendeeIdBeingEdited, tags);
        SQLiteDatabase db = DatabaseAccessKt.getDatabase();
        if (db != null) {
            Cursor c = db.query(
                    "attendee_tag_links",
                    new String[]{"tag"},
                    "attendee = ? ",
                    new String[]{attendeeIdBeingEdited},
                    null,
                    null,
                    null);
            try {
                while (c.moveToNext()) {
                    RowItem row = new TagValue(c.getString(0));
                    row.setSelected(true);
                    tags.add(row);
                }
            } finally {
                c.close();
            }
        }
        return tags;
    }

    protected void collectAttendees(String attendeeIdBeingEdited, Set<RowItem> tags) {
        // The ids are compared as text, so user id 42 matches "42" but not "042".
        if (attendeeIdBeingEdited.equals(Long.toString(AttendeeSyncManager.getInstance().getUserId()))) {
            SyncTagStore syncStore = new SyncTagStore();
            tags.addAll(syncStore.getSyncTags());
        }
    }

    public void addSyncTags(Collection<RowItem> tagsToAdd) {
        SyncTagStore syncStore = new SyncTagStore();
        for (RowItem tag : tagsToAdd) {
            syncStore.addTag(tag);
        }
    }
}
