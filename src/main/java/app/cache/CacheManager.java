/*
 * Stores and reads the social wall's messages in the encrypted user database, through one lazily
 * created instance. Every write goes through write. It updates or inserts the message row,
 * replaces its sync row, links its hash tags and saves its likes, and each public write then bumps
 * the static version once. Reads go through readMessages, which builds SocialMessage objects from
 * a WHERE fragment and loads tags and likes for each row. queryItems narrows that read by the tag
 * held in query.
 */
package app.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.PictureInfo;
import app.content.Attendee;
import app.content.LikeManager;
import app.content.SocialMessage;
import app.favorites.EncryptedDatabaseManager;
import app.util.DateUtil;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The social wall's message store in the user database: social_messages (the wall, newest first),
 * messages_sync (whether a message has been posted), hash tag links (the wall filtered by a tag)
 * and deleted (removals still to be sent). Every write bumps one version that the wall's loaders
 * compare, so they reload only after a change.
 */
public class CacheManager {

    /**
     * Created on the first getInstance call. The method is synchronized, so concurrent first calls
     * share one instance.
     */
    private static CacheManager instance;
    /**
     * Static, so every caller sees one counter. It restarts at 0 in each process and is only ever
     * incremented.
     */
    private static volatile int version = 0;

    /**
     * Held by the single instance, so a tag set by one caller filters queryItems for every caller
     * until it is changed.
     */
    private String query;

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    private SQLiteDatabase getDatabase() {
        return EncryptedDatabaseManager.getInstance().getDatabase();
    }

    public int getVersion() {
        return version;
    }

    public void invalidate() {
        version++;
    }

    /** The hash tag the wall is filtered by; null or empty shows every message. */
    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Same as saveMessage: one write and one version bump.
     */
    public void put(SocialMessage message, boolean inList, boolean synced) {
        saveMessage(message, inList, synced);
    }

    /**
     * The whole batch bumps the version once. Storing ten messages raises it by 1, not by 10, so
     * loaders reload only once.
     */
    public void storeMessages(List<SocialMessage> messages, boolean inList, boolean synced) {
        for (SocialMessage message : messages) {
            write(message, inList, synced);
        }
        invalidate();
    }

    /**
     * Writes the message; inList puts it on the wall (a message already on it stays there), synced
     * records whether the server has it.
     */
    public void saveMessage(SocialMessage message, boolean inList, boolean synced) {
        write(message, inList, synced);
        invalidate();
    }

    private void write(SocialMessage message, boolean inList, boolean synced) {
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put("parent_uuid", message.getAuthor());
        cv.put("author_id", authorOf(message));
        cv.put("date", DateUtil.formatUtcDateTime(message.getDate()));
        cv.put("like_count", message.getLikeCount());
        cv.put("comment_count", message.getTotalComments());
        cv.put("large_image_url", message.getThumbnail() != null ? message.getThumbnail().getUrl() : null);
        cv.put("small_image_url", message.getImage() != null ? message.getImage().getUrl() : null);
        cv.put("image_path", message.getLink());
        cv.put("anonymous", message.isPinned() ? 1 : 0);
        cv.put("message", message.getText());
        // visible goes into the update only when it is true. When inList is false, the update
        // leaves the column alone, and only a fresh insert writes 0.
        if (inList) {
            cv.put("visible", 1);
        }
        // Updates first, keyed by uuid. When no row matched, the uuid is added and the same values
        // are inserted as a new row.
        if (db.update("social_messages", cv, "uuid = ?", new String[]{message.getUuid()}) == 0) {
            cv.put("uuid", message.getUuid());
            cv.put("visible", inList ? 1 : 0);
            db.insert("social_messages", null, cv);
        }
        ContentValues sync = new ContentValues();
        sync.put("message_uuid", message.getUuid());
        sync.put("synced", synced ? 1 : 0);
        // CONFLICT_REPLACE deletes any row that clashes on a unique key before inserting.
        // Rewriting a message therefore replaces its sync flag instead of failing.
        db.insertWithOnConflict("messages_sync", null, sync, SQLiteDatabase.CONFLICT_REPLACE);
        if (message.getTags() != null) {
            // Tags are only ever added here, so a tag that later disappears from a message keeps
            // its link row.
            for (String tag : message.getTags()) {
                // INSERT OR IGNORE skips rows that would break a uniqueness constraint, so
                // repeated writes add nothing. The link insert then finds the tag's _id by
                // sub-select, whether the tag row was just created or already there.
                db.execSQL("INSERT OR IGNORE INTO hash_tags (hash_tag) VALUES (?)", new Object[]{tag});
                db.execSQL("INSERT OR IGNORE INTO hash_tag_message_links (hash_tag_id, message_id) SELECT _id, ? FROM hash_tags WHERE hash_tag = ?", new Object[]{message.getUuid(), tag});
            }
        }
        // Likes are stored under the message uuid on every write, apart from the message row.
        LikeManager.getInstance().saveSocialLikes(message.getSocialLikes(), message.getUuid());
    }

    /** The wall: messages on it, newest first, with the set hash tag if there is one. */
    public List<SocialMessage> queryItems() {
        if (TextUtils.isEmpty(query)) {
            return readMessages("m.visible = 1", null);
        }
        // The tag is bound as a parameter; only the fixed sub-select goes into the WHERE text.
        // Example: with query "news", only visible messages linked to the hash_tags row "news"
        // come back.
        return readMessages("m.visible = 1 AND m.uuid IN (SELECT l.message_id FROM hash_tag_message_links l JOIN hash_tags h ON h._id = l.hash_tag_id WHERE h.hash_tag = ?)", new String[]{query});
    }

    /** Own messages the server does not have yet. */
    public List<SocialMessage> getUnsyncedMessages() {
        // visible is ignored here, so a message that is not on the wall still comes back while it
        // is unsynced.
        return readMessages("m.uuid IN (SELECT message_uuid FROM messages_sync WHERE synced = 0)", null);
    }

    public List<String> getPendingDetailUuids() {
        List<String> uuids = new ArrayList<>();
        // Returns the deleted_serial of every row with synced = 0, or an empty list when there are
        // none.
        Cursor cursor = getDatabase().rawQuery("SELECT deleted_serial FROM deleted WHERE synced = 0", null);
        while (cursor.moveToNext()) {
            uuids.add(cursor.getString(0));
        }
        cursor.close();
        return uuids;
    }

    public void removePendingDetail(String uuid) {
        // Deletes by deleted_serial whatever the synced flag is, and leaves the version unchanged.
        getDatabase().delete("deleted", "deleted_serial = ?", new String[]{uuid});
    }

    private List<SocialMessage> readMessages(String where, String[] args) {
        List<SocialMessage> messages = new ArrayList<>();
        // where is pasted into the SQL text, so it must be a fixed fragment that uses the m alias;
        // values go through args. Rows come back ordered by the stored date text, newest first.
        Cursor cursor = getDatabase().rawQuery("SELECT m.uuid, m.parent_uuid, m.author_id, m.date, m.like_count, m.comment_count, m.small_image_url, m.large_image_url,"
                + " m.message, m.anonymous, m.visible, m.image_path FROM social_messages m WHERE " + where + " ORDER BY m.date DESC", args);
        while (cursor.moveToNext()) {
            String uuid = cursor.getString(0);
            // author_id is stored as text and parsed back as a long. A NULL value gives a null
            // author.
            Attendee author = cursor.isNull(2) ? null : new Attendee(Long.parseLong(cursor.getString(2)));
            // Indexes 0 to 11 follow the SELECT list above, with small_image_url at 6 before
            // large_image_url at 7. Each row also runs one tags query and one likes load.
            messages.add(new SocialMessage(uuid, cursor.getString(1), author, DateUtil.parseUtcDateTime(cursor.getString(3)),
                    cursor.getInt(4), cursor.getInt(5), picture(cursor.getString(6)), picture(cursor.getString(7)), cursor.getString(8),
                    LikeManager.getInstance().loadSocialLikes(uuid), null, cursor.getInt(9) == 1, readTags(uuid), cursor.getInt(10) == 1,
                    cursor.getString(11)));
        }
        cursor.close();
        return messages;
    }

    private List<String> readTags(String uuid) {
        List<String> tags = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery("SELECT h.hash_tag FROM hash_tags h JOIN hash_tag_message_links l ON h._id = l.hash_tag_id WHERE l.message_id = ?", new String[]{uuid});
        while (cursor.moveToNext()) {
            tags.add(cursor.getString(0));
        }
        cursor.close();
        return tags;
    }

    /**
     * Only the url is stored, so the PictureInfo gets width and height 0. A null url gives null.
     */
    private static PictureInfo picture(String url) {
        if (url == null) {
            return null;
        }
        try {
            return new PictureInfo(new JSONObject().put("url", url).put("height", 0).put("width", 0));
        } catch (JSONException e) {
            return null;
        }
    }

    /** A message of an attendee the app does not know (allowed by config) has no author. */
    private static String authorOf(SocialMessage message) {
        // A NullPointerException from getEventId, or from unboxing its result, ends here. The NULL
        // author_id stored for it reads back as a null author in readMessages.
        try {
            return Long.toString(message.getEventId());
        } catch (NullPointerException e) {
            return null;
        }
    }
}
