/*
 * Reads and writes index-entry favorites through the shared SqlColumns helpers, always for the
 * current event code. Local toggles store both sync flags as 0, so the proxy cursor
 * (synchronised_ext) and the backend cursor (synchronised) both return the row until each is
 * marked. queryDegrees joins the stored ranks with the event_type table to list the favorites by
 * rank.
 */
package app.favorites;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.Collection;
import java.util.Date;

import analytics.RankedFavoriteAction;
import app.content.EventType;
import app.util.DateUtil;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;

/**
 * Favorites of index entries (event types), kept in the IndexFavorites table of the encrypted user
 * database for the current event code.
 */
public class ContentHelper extends BaseDbModel
{
	private static final String TABLE = "IndexFavorites";

	public static boolean isEventTypeSelectable(Context context, long serial)
	{
		// A missing row reads as 0 in SqlColumns.active, so only a stored rank of 1 or more
		// counts.
		return SqlColumns.active(TABLE, serial) >= 1;
	}

	/**
	 * Advances the favorite rank, wrapping to 0 at RankedFavoriteAction.maxRank(), stores it as a
	 * local change and returns it.
	 */
	public static int getEventTypeViewType(Context context, EventType eventType, int currentState)
	{
		// For example, if maxRank() returned 3, rank 2 becomes (2+1)%3 = 0, which unfavorites the
		// entry.
		int newState = (currentState + 1) % RankedFavoriteAction.maxRank();
		saveLocal(eventType, newState);
		return newState;
	}

	/** Unfavorites the entry (a local change, synced later). */
	public static void prepareEventType(EventType eventType)
	{
		saveLocal(eventType, 0);
	}

	/** Favorites the entry (a local change, synced later). */
	public static void releaseEventType(EventType eventType)
	{
		saveLocal(eventType, 1);
	}

	private static void saveLocal(EventType eventType, int active)
	{
		saveFavorite(eventType, 0, active, DateUtil.formatUtcDateTime(new Date()), 0);
	}

	public static String getFavoriteEventTypeSerials()
	{
		return SqlColumns.build(TABLE, "serial", "pid", "active");
	}

	/** Rows not yet sent to the proxy. */
	public static Cursor getFavoritesCursor()
	{
		return SqlColumns.unsynchronised(TABLE, "synchronised_ext");
	}

	/** Rows not yet sent to the backend. */
	public static Cursor getUnsynchronised()
	{
		return SqlColumns.unsynchronised(TABLE, "synchronised");
	}

	public static Cursor queryIndexFavorites()
	{
		return getUnsynchronised();
	}

	public static void markSynchronised(Collection<Integer> ids)
	{
		// Only the synchronised column is set, for the given _id values within the current event
		// code.
		SqlColumns.markSynchronised(TABLE, ids);
	}

	public static void markIndexSynchronised(Collection<Integer> ids)
	{
		markSynchronised(ids);
	}

	/** Stores a favorite state that came from the backend. */
	public static void upsertIndexFavorite(EventType eventType, int synchronised, int active, String timestampUtc)
	{
		// The proxy flag is written as 0, so the row is still returned by getFavoritesCursor.
		saveFavorite(eventType, synchronised, active, timestampUtc, 0);
	}

	public static void queueUpdate(EventType eventType, int synchronised, int active, String timestampUtc)
	{
		upsertIndexFavorite(eventType, synchronised, active, timestampUtc);
	}

	public static void saveFavorite(EventType eventType, int synchronised, int active, String timestamp, int synchronisedExt)
	{
		SqlColumns.upsert(TABLE, eventType.getSerial(), null, synchronised, active, timestamp, "synchronised_ext", synchronisedExt);
	}

	/**
	 * The favorite index entries of the given details display types (all when none is given) whose
	 * degree (favorite rank) is at most maxDegrees (any when 0), by degree, then name.
	 */
	public static SqlCursorLoader queryDegrees(Context context, String[] types, int maxDegrees)
	{
		// The CASE expression maps each kept serial to its rank, so SQL can sort the result by
		// rank.
		StringBuilder order = new StringBuilder("CASE event_type.serial");
		StringBuilder serials = new StringBuilder();
		try (Cursor c = database().query(TABLE, new String[]{"serial", "active"}, "pid = ? AND active > 0",
				new String[]{SqlColumns.pid()}, null, null, null))
		{
			while (c.moveToNext())
			{
				// With maxDegrees 1 a rank-2 row is skipped; with 0 nothing is filtered.
				if (maxDegrees > 0 && c.getInt(1) > maxDegrees)
				{
					continue;
				}
				// Serials are read as longs, so splicing them into the SQL needs no binding. For
				// example, rows (10, rank 2) and (11, rank 1) build "10,11" and CASE
				// event_type.serial WHEN 10 THEN 2 WHEN 11 THEN 1.
				serials.append(serials.length() == 0 ? "" : ",").append(c.getLong(0));
				order.append(" WHEN ").append(c.getLong(0)).append(" THEN ").append(c.getInt(1));
			}
		}
		SqlQuery query = new SqlQuery();
		// With no kept serials the list is IN (), which SQLite accepts and which matches no row,
		// so the loader yields an empty result.
		query.appendSql("SELECT " + EventType.getEventTypeProjection().toCsv() + " FROM event_type WHERE event_type.serial IN (" + serials + ")");
		if (types != null && types.length > 0)
		{
			query.appendSql(" AND event_type.details_display_type IN (" + TextUtils.join(",", java.util.Collections.nCopies(types.length, "?")) + ")");
			for (String type : types)
			{
				query.addArg(type);
			}
		}
		// A CASE with no WHEN branch would not parse, so the rank ordering is added only when at
		// least one serial was kept.
		query.appendSql(" ORDER BY " + (serials.length() == 0 ? "" : order + " END, ") + "event_type.name");
		return new SqlCursorLoader(context, query);
	}

	/** The degree (favorite rank) of an index entry, which groups the degree list's rows. */
	public static int getGroupKey(long rowId)
	{
		return SqlColumns.active(TABLE, rowId);
	}

	/** The event types of the given comma-joined serials, by name. */
	public static SqlCursorLoader createEventTypeLoader(Context context, String serials, String[] projection)
	{
		SqlQuery query = new SqlQuery();
		// serials is spliced in as given, so it must be a comma-joined list of numbers such as
		// getFavoriteEventTypeSerials returns; an empty string gives IN () and no rows.
		query.appendSql("SELECT " + TextUtils.join(",", projection) + " FROM event_type WHERE serial IN (" + serials + ") ORDER BY name");
		return new SqlCursorLoader(context, query);
	}
}
