/*
 * Gives the favorite classes one set of table-agnostic helpers. pid() supplies the event code that
 * every query filters and writes by, active() reads a row's rank, upsert() writes a whole row, and
 * unsynchronised() with markSynchronised() drive the sync loop on a caller-chosen flag column.
 * Table and column names are spliced into the SQL text, while values go through bound arguments.
 */
package app.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Shared reads and writes of the favorite tables (EventFavorites, IndexFavorites, VenueFavorites,
 * AttendeeFavorites) of the encrypted user database, scoped to the current event code ("pid").
 */
public class SqlColumns
{
	static String pid()
	{
		String pid = ProductCore.getInstance().getComponent(AppInfoProvider.class).buildAppInfo().getDefaultEventCode();
		// A null or empty event code becomes "" so that it can always be bound as a selection
		// argument.
		return TextUtils.isEmpty(pid) ? "" : pid;
	}

	/**
	 * The serials of the table's active favorites of the current event, comma-joined (for an SQL
	 * IN list; empty when there are none).
	 */
	public static String build(String table, String serialColumn, String pidColumn, String activeColumn)
	{
		List<Long> serials = new ArrayList<>();
		try (Cursor c = BaseDbModel.database().query(table, new String[]{serialColumn},
				pidColumn + " = ? AND " + activeColumn + " <> 0", new String[]{pid()}, null, null, null))
		{
			while (c.moveToNext())
			{
				serials.add(c.getLong(0));
			}
		}
		// An empty result joins to ""; with serials 4 and 9 the result is "4,9".
		return TextUtils.join(",", serials);
	}

	/** The favorite table of an object type name. */
	static String tableOf(String typeName)
	{
		switch (typeName)
		{
			case "event":
				return "EventFavorites";
			case "event_type":
				return "IndexFavorites";
			case "venue":
				return "VenueFavorites";
			case "attendee":
				return "AttendeeFavorites";
			default:
				// An unknown type name yields null, which active() turns into 0.
				return null;
		}
	}

	/** The stored favorite code (active) of the object, 0 when it has none. */
	public static int queryFavoriteCode(Context context, String typeName, long serial)
	{
		return active(tableOf(typeName), serial);
	}

	public static int countItems(Context context, String typeName, long serial)
	{
		return queryFavoriteCode(context, typeName, serial);
	}

	static int active(String table, long serial)
	{
		if (table == null)
		{
			return 0;
		}
		try (Cursor c = BaseDbModel.database().query(table, new String[]{"active"}, "serial = ? AND pid = ?",
				new String[]{Long.toString(serial), pid()}, null, null, null))
		{
			// Only the first matching row is read; no row gives 0.
			return c.moveToFirst() ? c.getInt(0) : 0;
		}
	}

	/**
	 * Writes the object's favorite row (inserted or replaced); name may be null.
	 */
	static void upsert(String table, long serial, String name, int synchronised, int active, String timestamp,
	                   String extColumn, int synchronisedExt)
	{
		ContentValues values = new ContentValues();
		values.put("serial", serial);
		values.put("pid", pid());
		if (name != null)
		{
			// With CONFLICT_REPLACE the conflicting row is deleted before the insert, so a column
			// left out here takes its default in the new row rather than keeping the old value.
			values.put("name", name);
		}
		values.put("active", active);
		values.put("timestamp", timestamp);
		values.put("synchronised", synchronised);
		// The flag column is a parameter because the tables spell it differently, for example
		// synchronised_ext and synchronisedext.
		values.put(extColumn, synchronisedExt);
		BaseDbModel.database().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Rows (_id, serial, timestamp, active) whose flag column is 0. */
	static Cursor unsynchronised(String table, String flagColumn)
	{
		return BaseDbModel.database().query(table, new String[]{"_id", "serial", "timestamp", "active"},
				"pid = ? AND " + flagColumn + "=0", new String[]{pid()}, null, null, null);
	}

	static void markSynchronised(String table, Collection<Integer> ids)
	{
		ContentValues values = new ContentValues();
		values.put("synchronised", 1);
		// Only synchronised is set; an empty collection makes IN (), which matches nothing.
		BaseDbModel.database().update(table, values, "_id IN (" + TextUtils.join(",", ids) + ") AND pid = ?", new String[]{pid()});
	}
}
