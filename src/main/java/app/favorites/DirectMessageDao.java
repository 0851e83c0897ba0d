/*
 * Keeps one-to-one messages with other attendees in the DirectMessages table, scoped by pid.
 * sendMessage inserts local messages with synchronised 0 and a random UUID.
 * getUnsynchronisedMessages hands them to a sync pass, and markSynchronised flips them once they
 * are sent. Server messages arrive through insertMessage already marked synchronised, replacing
 * conflicting rows. The inbox and conversation loaders read the table for display, while markRead
 * and countUnreadReceived work on the read flag.
 */
package app.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;

import java.util.List;
import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;

import app.util.DateUtil;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;

public class DirectMessageDao extends BaseDbModel
{

	/**
	 * Builds one row per other attendee: the latest message text, the message count, the sum of
	 * the read flags and the newest timestamp.
	 */
	public static SqlCursorLoader createInboxLoader(Context context)
	{
		SqlQuery query = new SqlQuery();
		// The correlated subquery returns the first row as its value, so ordering it by timestamp
		// descending picks the latest message of that conversation.
		query.appendSql("SELECT _id,other_attendee_serial,(")
				.appendSql("SELECT message")
				.appendSql(" FROM ").appendSql("DirectMessages").appendSql(" last_message ")
				.appendSql(" WHERE last_message.").appendSql("other_attendee_serial")
				.appendSql(" = ").appendSql("inbox").appendSql(".").appendSql("other_attendee_serial")
				.appendSql(" AND ").appendSql("pid").appendSql("=?")
				// Ensure latest one is first
				.appendSql(" ORDER BY ").appendSql("timestamp").appendSql(" DESC")
				.appendSql("), ")
		.appendSql("count(*), ")
		.appendSql("sum(").appendSql("read").appendSql("),")
		.appendSql("max(").appendSql("timestamp").appendSql(") AS timestamp")
				.appendSql(" FROM ").appendSql("DirectMessages").appendSql(" inbox")
				.appendSql(" WHERE ").appendSql("pid")
				.appendSql("=? GROUP BY ")
				// Group by the other attendee serial so we only show one entry per attendee
				.appendSql("other_attendee_serial")
				// order by timestamp so we show the newest first
				.appendSql(" ORDER BY ")
				.appendSql("timestamp")
				.appendSql(" DESC")
		;

		// Two placeholders, the subquery's pid and then the outer pid, so the event code is bound
		// twice in that order.
		return new SqlCursorLoader(context, database(), query.getSql(), new String[]{getPid(), getPid()});
	}

	/**
	 * Loads a single conversation oldest first, including both sent and received messages.
	 */
	public static SqlCursorLoader createMessageLoader(Context context, long serial)
	{
		String[] columns = new String[]{
				"_id",
				"other_attendee_serial",
				"sent",
				"message",
				"timestamp",
				"synchronised"
		};
		String[] args = new String[]{Long.toString(serial), getPid()};

		String filter = "other_attendee_serial=? AND pid=?";

		return new SqlCursorLoader(context, database(), "DirectMessages", columns, filter, args,
				"timestamp ASC");
	}

	/**
	 * Marked read so the user's own messages never count as unread; synchronised 0 queues the
	 * message for upload.
	 */
	public static void sendMessage(int serial, String message)
	{
		ContentValues values = new ContentValues();
		values.put("other_attendee_serial", serial);
		values.put("sent", 1);
		values.put("message", message);
		values.put("synchronised", 0);
		values.put("read", 1);
		values.put("pid", getPid());
		values.put("uuid", UUID.randomUUID().toString());

		database().insert("DirectMessages", null, values);
	}

	/**
	 * Only sent messages get read set here; received ones leave read unset.
	 */
	public static boolean insertMessage(int serial, boolean sent, String message, String timestamp, String uuid)
	{
		ContentValues values = new ContentValues();
		values.put("other_attendee_serial", serial);
		values.put("sent", sent);
		if (sent)
		{
			values.put("read", 1);
		}
		values.put("message", message);
		// Parses the server's ISO 8601 time and stores it in the same UTC format as the other
		// rows.
		values.put("timestamp", DateUtil.formatUtcDateTime(DateUtil.parseIso8601(timestamp)));
		values.put("synchronised", 1); // This is from the server so it's automatically synchronized
		values.put("pid", getPid());
		values.put("uuid", uuid);

		// On a constraint conflict the existing row is replaced rather than the insert failing; a
		// -1 row id makes the method return false.
		long rowid = database().insertWithOnConflict("DirectMessages", null, values, SQLiteDatabase.CONFLICT_REPLACE);

		return rowid != -1;
	}

	private static String getPid()
	{
		String pid = ProductCore.getInstance().getComponent(AppInfoProvider.class).buildAppInfo().getDefaultEventCode();
		return TextUtils.isEmpty(pid) ? "" : pid;
	}

	public static Cursor getUnsynchronisedMessages()
	{
		return database().query("DirectMessages",
				new String[]{"_id", "other_attendee_serial", "sent", "message", "timestamp", "uuid"},
				"pid = ? AND synchronised=0", new String[]{getPid()}, null, null, null);
	}

	/**
	 * Counts received messages (sent=0) that are still unread by taking the cursor's row count.
	 */
	public static int countUnreadReceived()
	{
		String[] columns = {"_id"};
		String where = "pid = ? AND " +
				"read=0 AND " +
				"sent=0";
		String[] whereArgs = {getPid()};

		Cursor cursor = database().query("DirectMessages", columns, where, whereArgs, null, null, null);
		int messageCount = cursor.getCount();
		cursor.close();
		return messageCount;
	}

	public static void markSynchronised(List<Integer> ids)
	{
		ContentValues values = new ContentValues();
		values.put("synchronised", 1);
		// The ids are joined into the IN list, and the pid filter keeps the update within the
		// current event code.
		database().update("DirectMessages", values, "_id IN (" + TextUtils.join(",", ids) + ") AND pid = ?", new String[]{getPid()});
	}

	/**
	 * Marks every message in the conversation read, both sent and received.
	 */
	public static void markRead(int attendeeSerial)
	{
		ContentValues values = new ContentValues();
		values.put("read", 1);

		String where = "other_attendee_serial =? AND pid = ?";
		String[] args = {Integer.toString(attendeeSerial), getPid()};
		database().update("DirectMessages", values, where, args);
	}

}
