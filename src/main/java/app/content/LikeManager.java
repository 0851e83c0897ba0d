/*
 * Keeps the current user's likes on social messages in an encrypted database and mirrors them in
 * two in-memory sets. user_likes holds the user's own like value per message along with a synced
 * flag. social_likes holds the list of who liked each message. saveLike writes a pending change,
 * getUnsyncedLikes reports pending changes, and markSynced clears one once it has been sent. The
 * single instance is created on first use and loads its sets from user_likes at that moment.
 */
package app.content;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.core.util.Pair;

import app.cache.CacheManager;
import app.favorites.EncryptedDatabaseManager;
import app.sync.AttendeeSyncManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.sqlcipher.database.SQLiteDatabase;

public class LikeManager {
    /**
     * Uuids that have a local change not yet synced, whatever its value. SocialMessage reads this
     * set through isLiked.
     */
    private Set<String> likedMessages;
    /**
     * Uuids whose stored own value is 1.
     */
    private Set<String> storedMessages;

    private static LikeManager instance;

    private LikeManager() {
        likedMessages = new CopyOnWriteArraySet<>();
        storedMessages = new HashSet<>();
        SQLiteDatabase database = getDatabase();
        // Only messages stored with synced = 0 start out in the liked set, while only rows with
        // value = 1 count as stored.
        Cursor cursor = database.query("user_likes", new String[]{"message_uuid", "value", "synced"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String uuid = cursor.getString(0);
            boolean liked = cursor.getInt(2) == 0;
            if(cursor.getInt(1) == 1) storedMessages.add(uuid);
            if(liked) likedMessages.add(uuid);
        }
        cursor.close();
    }

    public static LikeManager getInstance() {
        // Created once, lazily; the constructor reads the whole user_likes table.
        if (instance == null) {
            instance = new LikeManager();
        }
        return instance;
    }

    public List<SocialMessage.SocialLike> loadSocialLikes(String message) {
        Cursor cursor = getDatabase().query("social_likes", new String[]{"attendee_uuid", "user_name"}, "message_uuid = ?", new String[]{message}, null, null, null);
        List<SocialMessage.SocialLike> ret = new ArrayList<>();
        while (cursor.moveToNext()) {
            SocialMessage.SocialLike like = new SocialMessage.SocialLike();
            like.userName = cursor.getString(1);
            // attendee_uuid is read as a long into attendeeId.
            like.attendeeId = cursor.getLong(0);
            ret.add(like);
        }
        cursor.close();
        return ret;
    }

    public List<Pair<String, Boolean>> getUnsyncedLikes() {
        Cursor cursor = getDatabase().query("user_likes", new String[]{"message_uuid", "value"}, "synced = ?", new String[]{"0"}, null, null, null);
        List<Pair<String,Boolean>> ret = new ArrayList<>();
        while (cursor.moveToNext()) {
            String uuid = cursor.getString(0);
            // The second element is true for a like and false for an unlike.
            boolean liked = cursor.getInt(1) == 1;
            ret.add(new Pair<>(uuid, liked));
        }
        cursor.close();
        return ret;
    }

    public void markSynced(String uuid){
        ContentValues cv = new ContentValues();
        cv.put("synced",1);
        // Only the synced flag changes. The value column and storedMessages stay as they are, and
        // the uuid then leaves the pending set.
        getDatabase().update("user_likes", cv, "message_uuid = ?", new String[]{uuid});

        // We can forget
        likedMessages.remove(uuid);
    }

    public void saveSocialLikes(List<SocialMessage.SocialLike> likes, String MessageUuid) {
        SQLiteDatabase db =  getDatabase();
        // Replaces the message's whole like list: existing rows are deleted first, then only
        // entries with selected set are inserted, so an empty list clears it.
        db.delete("social_likes", "message_uuid = ? ", new String[]{MessageUuid});
        ContentValues cv = new ContentValues();
        for(int i = 0; i < likes.size(); i++) {
            cv.clear();
            SocialMessage.SocialLike like = likes.get(i);
            if(!like.selected) continue;
            cv.put("attendee_uuid",like.attendeeId);
            cv.put("message_uuid", MessageUuid);
            cv.put("user_name", like.userName);
            getDatabase().insertWithOnConflict("social_likes", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public void saveLike(String uuid, boolean value) {
        // The in-memory sets are updated before the write, so isLiked and isStored reflect the
        // change immediately. The cache is invalidated so that cached views get rebuilt.
        likedMessages.add(uuid);
        if(value) storedMessages.add(uuid);
        else storedMessages.remove(uuid);
        CacheManager.getInstance().invalidate();

        ContentValues cv = new ContentValues();
        cv.put("message_uuid",uuid);
        cv.put("value",value ? 1 : 0);
        cv.put("synced",0);
        // Replace-on-conflict overwrites any conflicting row with a new pending change (synced 0).
        getDatabase().insertWithOnConflict("user_likes",null,cv,SQLiteDatabase.CONFLICT_REPLACE);
    }

    public SQLiteDatabase getDatabase() {
        return EncryptedDatabaseManager.getInstance().getDatabase();
    }

    public boolean isLiked(String message) {
        return likedMessages.contains(message);
    }

    public boolean isStored(String message) {
        return storedMessages.contains(message);
    }

    public void removeOwnSocialLike(String message) {
        // Removes only the current user's row, matching attendee_uuid against the user id in
        // string form.
        getDatabase().delete("social_likes", "message_uuid = ? AND attendee_uuid = ? ",
                new String[]{message, AttendeeSyncManager.getInstance().getUserId() + ""});
    }
}
