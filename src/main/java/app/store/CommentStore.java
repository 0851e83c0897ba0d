/*
 * Reads and deletes rows of the social_comment table in the encrypted user database.
 * getUnsyncedComments turns the queued rows into Comment objects, and removeComment drops one row
 * by uuid.
 */
package app.store;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import app.content.Attendee;
import app.content.Comment;
import app.favorites.EncryptedDatabaseManager;
import app.util.DateUtil;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The attendee's own comments on the social wall, kept in the user database (social_comment) until
 * the sync has posted them.
 */
public class CommentStore {

    private SQLiteDatabase getDatabase() {
        return EncryptedDatabaseManager.getInstance().getDatabase();
    }

    public List<Comment> getUnsyncedComments() {
        List<Comment> comments = new ArrayList<>();
        // Rows whose synced column is null count as unsynced too, so they are returned along with
        // rows marked 0.
        Cursor cursor = getDatabase().rawQuery("SELECT uuid, message, status, attendee_id, anonymous, date, visible, parent_uuid FROM social_comment WHERE synced = 0 OR synced IS NULL", null);
        while (cursor.moveToNext()) {
            // Columns are read by position in the SELECT's order. Anonymous and visible are true
            // only when stored as 1, the attendee is built from its id alone, and the date goes
            // through the UTC parser.
            comments.add(new Comment(cursor.getString(0), cursor.getString(1), cursor.getString(2), new Attendee(cursor.getLong(3)),
                    cursor.getInt(4) == 1, DateUtil.parseUtcDateTime(cursor.getString(5)), cursor.getInt(6) == 1, cursor.getString(7), false));
        }
        cursor.close();
        return comments;
    }

    /** A posted (or refused) comment leaves the queue. */
    public void removeComment(String uuid) {
        getDatabase().delete("social_comment", "uuid = ?", new String[]{uuid});
    }
}
