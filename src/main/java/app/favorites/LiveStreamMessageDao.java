/*
 * Stores live-stream chat messages in the SessionLiveStreamMessages table, with every row scoped
 * by pid to the current default event code. insertMessage writes messages received from the server
 * as already synchronised, and replaces any row with the same uuid. addLocalMessage writes the
 * user's own messages as unsynchronised, each with a fresh uuid. An upload pass reads them with
 * getUnsynced and then flips them with markSynced. The two loaders read top-level messages newest
 * first, and replies to one parent oldest first.
 */
package app.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;

import app.sync.AttendeeSyncManager;
import app.util.DateUtil;
import app.util.Logger;
import app.util.SqlCursorLoader;

import java.util.List;
import java.util.UUID;

import android.database.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class LiveStreamMessageDao extends BaseDbModel {

	/**
	 * Stored in the status column as the lower-case name, so UNMODERATED is written as
	 * "unmoderated", which is also the column default in CREATE_SQL.
	 */
	public enum ModerationStatus {
		ALLOWED, UNMODERATED, REJECTED, MODERATOR
	}

	public enum MessageType {
		MESSAGE("m"), TWEET("t"), PHOTO("p");

		public final String shortName;

		MessageType(String shortName) {
			this.shortName = shortName;
		}

		/**
		 * Linear scan over the constants; an unknown short name such as "x", or null (equals(null)
		 * is false), falls back to MESSAGE.
		 */
		public static MessageType fromShortName(String shortName) {
			for (MessageType type : values()) {
				if (type.shortName.equals(shortName)) {
					return type;
				}
			}
			return MESSAGE;
		}
	}

	/**
	 * Executed by UserDatabaseHelper.createTables. The UNIQUE constraint on uuid is what lets
	 * insertMessage's CONFLICT_REPLACE overwrite an earlier copy of the same message.
	 */
	public static final String CREATE_SQL = "CREATE TABLE SessionLiveStreamMessages ( "
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "attendee_serial INTEGER, "
			+ "stream_id TEXT, "
			+ "pid TEXT, "
			+ "message TEXT, "
			+ "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
			+ "synchronised INTEGER DEFAULT(0), "
			+ "stream_type TEXT, "
			+ "uuid TEXT UNIQUE, "
			+ "orig_uuid TEXT, "
			+ "status TEXT DEFAULT('"
			+ ModerationStatus.UNMODERATED.name().toLowerCase()
			+ "'),"
			+ "visible INTEGER DEFAULT(1),anonymous INTEGER DEFAULT(0)" + ");";

	public static void insertMessage(String uuid, int userSerial,
			String streamId, String message, MessageType messageType,
			String timestamp, ModerationStatus status, int visible,
			String origUuid, boolean anonymous) {
		ContentValues vals = new ContentValues();
		vals.put("uuid", uuid);
		vals.put("attendee_serial", userSerial);
		vals.put("stream_id", streamId);
		vals.put("stream_type", messageType.shortName);
		vals.put("status", status.name().toLowerCase());
		vals.put("message", message);
		// Parses the incoming ISO 8601 text and rewrites it in DateUtil's UTC format, because both
		// loaders sort on this column as stored.
		vals.put("timestamp", DateUtil.formatUtcDateTime(DateUtil.parseIso8601(timestamp)));
		// Rows that come from the server are marked synchronised, so getUnsynced never sends them
		// back.
		vals.put("synchronised", 1);
		vals.put("pid", currentEventId());
		vals.put("visible", visible);
		vals.put("orig_uuid", origUuid);
		vals.put("anonymous", anonymous ? 1 : 0);
		// REPLACE deletes any existing row with the same uuid, local or not, and inserts this one,
		// so receiving a message again updates it instead of failing.
		database().insertWithOnConflict("SessionLiveStreamMessages", null, vals,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Timestamp, status and visible are left out, so the column defaults apply: CURRENT_TIMESTAMP,
	 * 'unmoderated' and 1. synchronised is set to 0, which queues the row for getUnsynced.
	 */
	public static void addLocalMessage(String streamId, String message,
			MessageType messageType, String origUuid, boolean anonymous) {
		ContentValues vals = new ContentValues();
		vals.put("attendee_serial", AttendeeSyncManager.getInstance().getUserId());
		vals.put("stream_id", streamId);
		vals.put("stream_type", messageType.shortName);
		vals.put("message", message);
		vals.put("synchronised", 0);
		vals.put("pid", currentEventId());
		vals.put("uuid", UUID.randomUUID().toString());
		vals.put("orig_uuid", origUuid);
		vals.put("anonymous", anonymous ? 1 : 0);
		// Logs the new row id returned by insert.
		Logger.debug("SessionLiveStreamMessages", "Added "
				+ database().insert("SessionLiveStreamMessages", null, vals));
	}

	/**
	 * Maps a null or empty event code to "", so the pid selection arguments used elsewhere are
	 * never null.
	 */
	private static String currentEventId() {
		String pid = ProductCore.getInstance()
				.getComponent(AppInfoProvider.class).buildAppInfo()
				.getDefaultEventCode();
		return TextUtils.isEmpty(pid) ? "" : pid;
	}

	/**
	 * Top-level messages for one stream, newest first; streamSelection and streamSelectionArgs
	 * supply the filter and its three arguments in matching order.
	 */
	public static SqlCursorLoader loadStream(Context ctx, String streamId) {
		String[] projection = new String[] { BaseColumns._ID, "attendee_serial",
				"message", "stream_type", "timestamp", "synchronised",
				"status", "uuid", "orig_uuid", "anonymous" };
		return new SqlCursorLoader(ctx, database(), "SessionLiveStreamMessages",
				projection, streamSelection(), streamSelectionArgs(streamId),
				"timestamp DESC");
	}	

	/**
	 * Replies whose orig_uuid equals parentId, oldest first. Only visible=1 rows are included, so
	 * unlike loadStream the user's own hidden rows are not shown.
	 */
	public static SqlCursorLoader loadThread(Context ctx, String streamId, String parentId) {
		String[] projection = new String[] { BaseColumns._ID, "attendee_serial",
				"message", "stream_type", "timestamp", "synchronised",
				"status", "uuid", "orig_uuid", "anonymous" };
		return new SqlCursorLoader(ctx, database(), "SessionLiveStreamMessages",
				projection, "stream_id=? AND (visible=?) AND orig_uuid=?", new String[]{streamId, "1", parentId},
				"timestamp ASC");
	}

	/**
	 * Returns pending local rows for the current event and stream. The caller owns the cursor and
	 * must close it.
	 */
	public static Cursor getUnsynced(String streamId) {
		return database().query("SessionLiveStreamMessages",
				new String[] { BaseColumns._ID, "uuid", "stream_type",
						"message", "timestamp", "orig_uuid", "anonymous" },
				"pid = ? AND stream_id = ? AND synchronised=0",
				new String[] { currentEventId(), streamId }, null, null, null);
	}

	/**
	 * The ids are joined straight into the IN list, so [3, 7] gives "_id IN (3,7) AND pid = ?".
	 * The pid check keeps rows from other events untouched.
	 */
	public static void markSynced(List<Integer> ids) {
		ContentValues values = new ContentValues();
		values.put("synchronised", 1);
		database().update("SessionLiveStreamMessages", values,
				"_id IN (" + TextUtils.join(",", ids) + ") AND pid = ?",
				new String[] { currentEventId() });
	}

	/**
	 * Selects visible rows plus all of the current user's own rows, and keeps only top-level
	 * messages, whose orig_uuid is either NULL or the literal text 'null'.
	 */
	private static String streamSelection() {
		String sel = "stream_id=? AND (visible=? OR attendee_serial=?)";
		sel += " AND (orig_uuid IS NULL OR orig_uuid = 'null') ";
		return sel;
	}

	/**
	 * The three values fill, in order, stream_id, visible and attendee_serial; the user id is
	 * passed as text.
	 */
	private static String[] streamSelectionArgs(String streamId) {
		return new String[] { streamId, "1",
				Long.toString(AttendeeSyncManager.getInstance().getUserId()) };
	}
}
