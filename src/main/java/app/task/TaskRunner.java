/*
 * Writes favorite rows into EventFavorites or AttendeeFavorites using insertWithOnConflict with
 * REPLACE, and maps between local serials and original serials. Every row is stamped with the
 * default event code as pid. The event-favorite methods all delegate to execute, and addFavorite
 * delegates to run. Because the conflict policy is replace, a row that clashes with an existing
 * key overwrites that row instead of failing.
 */
package app.task;

import android.content.ContentValues;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;

import net.sqlcipher.database.SQLiteDatabase;

import app.adapter.BooleanCallback;
import app.content.Attendee;
import app.content.DataObject;
import app.content.Event;
import app.content.EventType;
import app.content.ModelDatabase;
import app.content.Venue;
import app.favorites.BaseDbModel;
import app.favorites.TimedItem;
import app.sync.FavoritesSync.FavoriteType;
import app.util.DateUtil;
import android.database.Cursor;

/**
 * Writes favorites of sessions (EventFavorites) and attendees (AttendeeFavorites) into the
 * encrypted user database for the current event code. A session's TimedItem carries the new
 * favorite value (count) and its time (date); the mode says where the change comes from:
 * 0 a local change (sent to the backend and the proxy later), 1 the backend's state (synchronised),
 * 2 a state both already hold.
 */
public class TaskRunner
{
	private static String pid()
	{
		String pid = ProductCore.getInstance().getComponent(AppInfoProvider.class).buildAppInfo().getDefaultEventCode();
		// A null or empty default event code becomes an empty string, so pid is never stored as
		// null.
		return TextUtils.isEmpty(pid) ? "" : pid;
	}

	public void execute(TimedItem<Event> item, int mode, BooleanCallback callback)
	{
		ContentValues values = new ContentValues();
		values.put("serial", item.item.getSerial());
		values.put("pid", pid());
		// count is stored as active, and the callback later reports true only when count is
		// positive; for example, a count of 0 reports false.
		values.put("active", item.count);
		values.put("timestamp", DateUtil.formatUtcDateTime(item.date));
		// Mode 0 stores 0/0, mode 1 stores 1/0 and mode 2 stores 1/1. Any mode above 2 also sets
		// synchronised but leaves synchronised_ext at 0.
		values.put("synchronised", mode >= 1 ? 1 : 0);
		values.put("synchronised_ext", mode == 2 ? 1 : 0);
		BaseDbModel.database().insertWithOnConflict("EventFavorites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		// The callback runs synchronously after the write, and a null callback is skipped.
		if (callback != null)
		{
			callback.onResult(item.count > 0);
		}
	}

	public void submit(TimedItem<Event> item, int mode, BooleanCallback callback)
	{
		execute(item, mode, callback);
	}

	public void saveFavorite(TimedItem<Event> item, int mode, BooleanCallback callback)
	{
		execute(item, mode, callback);
	}

	public void runTimed(TimedItem<Event> item, int mode, BooleanCallback callback)
	{
		execute(item, mode, callback);
	}

	public void addTimedFavoriteEntry(TimedItem<Event> item, int mode, BooleanCallback callback)
	{
		execute(item, mode, callback);
	}

	/** Writes an attendee favorite row. */
	public void run(long serial, int synchronised, int active, String timestamp, int synchronisedExt)
	{
		ContentValues values = new ContentValues();
		values.put("serial", serial);
		values.put("pid", pid());
		values.put("active", active);
		// A null timestamp is replaced by the current time, formatted in UTC.
		values.put("timestamp", timestamp != null ? timestamp : DateUtil.formatUtcDateTime(new java.util.Date()));
		values.put("synchronised", synchronised);
		values.put("synchronised_ext", synchronisedExt);
		BaseDbModel.database().insertWithOnConflict("AttendeeFavorites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void addFavorite(long serial, int synchronised, int active, String timestamp, int synchronisedExt)
	{
		run(serial, synchronised, active, timestamp, synchronisedExt);
	}

	private static DataObject objectOf(FavoriteType type, long serial)
	{
		// Any type other than event, index or venue maps to Attendee.
		switch (type)
		{
			case event:
				return new Event(serial);
			case index:
				return new EventType(serial);
			case venue:
				return new Venue(serial);
			default:
				return new Attendee(serial);
		}
	}

	/** The id that the proxy knows the object by; null when it has none. */
	public String getOriginalSerial(FavoriteType type, long serial)
	{
		return objectOf(type, serial).getOriginalSerial();
	}

	/** The local serial of the object with this original serial; -1 when there is none. */
	public long getSerialFromOriginalSerial(FavoriteType type, String originalSerial)
	{
		// An object with serial -1 is built only to learn its table name.
		String table = objectOf(type, -1).getTableName();
		// The table name goes into the SQL text while the original serial is passed as a query
		// argument. try-with-resources closes the cursor.
		try (Cursor c = ModelDatabase.getDatabaseWrapper().rawQueryWithArgs(
				"SELECT serial FROM " + table + " WHERE original_serial = ?", new String[]{originalSerial}))
		{
			// A null cursor or an empty result gives -1; when several rows match, the first row
			// returned wins.
			return c != null && c.moveToFirst() ? c.getLong(0) : -1L;
		}
	}
}
