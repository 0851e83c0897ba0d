/*
 * Stores attendee favorites in the AttendeeFavorites table, with every query and update scoped to
 * the current default event code (pid). Direct writes reset both synchronised and synchronised_ext
 * to 0 and stamp a UTC timestamp, so the rows show up again in getUnsynchronised and
 * getUnsynchronisedExt. markSynchronised later sets only synchronised back to 1. The active column
 * holds a rank: 0 is not a favorite and isFavorite accepts any value of 1 or more. cycleState
 * steps through the ranks, while moving to rank 1 is handed to TaskRunner through queueUpdate.
 */
package app.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;

import java.util.Collection;
import java.util.Date;

import analytics.RankedFavoriteAction;
import app.content.Attendee;
import app.task.TaskRunner;
import app.util.DateUtil;

public class AttendeeFavoriteDao extends BaseDbModel
{

	/**
	 * Falls back to "" when the event code is null or empty, so the pid argument bound in every
	 * query is never null.
	 */
	private static String getPid()
	{
		String pid = ProductCore.getInstance()
				.getComponent(AppInfoProvider.class)
				.buildAppInfo()
				.getDefaultEventCode();
		return TextUtils.isEmpty(pid)
				? ""
				: pid;
	}

	public static void setActive(Attendee attendee, int active)
	{
		ContentValues values = new ContentValues();
		values.put("synchronised", 0);
		values.put("synchronised_ext", 0);
		values.put("active", active);
		values.put("timestamp", DateUtil.formatUtcDateTime(new Date()));

		database().update("AttendeeFavorites", values, "serial = ? AND pid = ?", new String[]{String.valueOf(attendee.getSerial()), AttendeeFavoriteDao.getPid()});
	}

	/**
	 * Returns -1 when no row matches, which tells "never stored" apart from an inactive 0; if
	 * several rows match, the last one read wins.
	 */
	public static int getActive(Context context, long serial)
	{
		Cursor c = database().query("AttendeeFavorites", new String[]{"active"}, "serial = ? AND pid = ?",
				new String[]{Long.toString(serial), AttendeeFavoriteDao.getPid()}, null, null, null);

		int active = -1;

		if (c != null)
		{
			while (c.moveToNext())
			{
				active = c.getInt(0);
			}

			c.close();
		}

		return active;
	}

	/**
	 * Unlike getActive, the filter skips inactive rows, so a missing row and an inactive one both
	 * yield 0.
	 */
	public static int findActive(long serial)
	{
		try (Cursor c = database().query("AttendeeFavorites", new String[]{"active"},
				"serial = ? AND pid = ? AND active <> 0", new String[]{Long.toString(serial), getPid()}, null, null, null))
		{
			return c.moveToFirst()
					? c.getInt(0)
					: 0;
		}
	}

	public static void markActive(Attendee attendee)
	{
		// Passes synchronised 0, active 1, no sent id and synchronised_ext 1 to the task runner
		// instead of updating the table here.
		queueUpdate(attendee.getSerial(), 0, 1, null, 1);
	}

	public static void markInactive(Attendee attendee)
	{
		deactivate(attendee.getSerial());
	}

	public static void deactivate(long serial)
	{
		ContentValues values = new ContentValues();
		values.put("synchronised", 0);
		values.put("synchronised_ext", 0);
		values.put("active", 0);
		values.put("timestamp", DateUtil.formatUtcDateTime(new Date()));

		database().update("AttendeeFavorites", values, "serial = ? AND pid = ?",
				new String[]{String.valueOf(serial), AttendeeFavoriteDao.getPid()});
	}

	public static Cursor getUnsynchronised()
	{
		return database().query("AttendeeFavorites", new String[]{"_id", "serial", "timestamp", "active"},
				"pid = ? AND synchronised=0", new String[]{AttendeeFavoriteDao.getPid()}, null, null, null);
	}

	public static Cursor getUnsynchronisedExt()
	{
		return database().query("AttendeeFavorites", new String[]{"_id", "serial", "timestamp", "active"},
				"pid = ? AND synchronised_ext=0", new String[]{AttendeeFavoriteDao.getPid()}, null, null, null);
	}

	public static int cycleState(Context context, Attendee attendee, int currentState)
	{
		// If maxRank() returned 3, states 0, 1 and 2 would become 1, 2 and 0, dispatched to
		// markActive, setActive and markInactive.
		int newState = (currentState + 1) % RankedFavoriteAction.maxRank();
		if (newState == 0)
		{
			markInactive(attendee);
		} else if (newState == 1)
		{
			markActive(attendee);
		} else
		{
			// An update only, so an attendee without an existing row gets no row from this branch.
			AttendeeFavoriteDao.setActive(attendee, newState);
		}
		return newState;
	}

	public static void queueUpdate(long serial, int synchronised, int active, String sentId, int synchronised_ext)
	{
		new TaskRunner().run(serial, synchronised, active, sentId, synchronised_ext);
	}

	public static boolean isFavorite(Context context, long serial)
	{
		Cursor c = database().query("AttendeeFavorites", new String[]{"serial"},
				"serial = ? AND pid = ? AND active >= 1", new String[]{Long.toString(serial), getPid()}, null, null, null);

		boolean result = c.moveToFirst();

		c.close();

		return result;
	}

	public static void markSynchronised(Collection<Integer> ids)
	{
		ContentValues values = new ContentValues();
		values.put("synchronised", 1);
		// Only synchronised is set; synchronised_ext keeps its value for the external sync pass.
		database().update("AttendeeFavorites", values, "_id IN (" + TextUtils.join(",", ids) + ") AND pid = ?", new String[]{getPid()});
	}

	public int countSerials()
	{
		// Splitting "" yields one empty element, so an empty column string counts as 0, while
		// "a,b" counts as 2.
		String[] splitResult = getColumns().split(",");
		if (TextUtils.isEmpty(splitResult[0]))
		{
			return 0;
		} else
		{
			return splitResult.length;
		}
	}

	public static String getColumns()
	{
		return SqlColumns.build("AttendeeFavorites",
				"serial",
				"pid",
				"active");
	}
}
