/*
 * Mirrors ContentHelper for venues on the VenueFavorites table, sending every read and write to
 * SqlColumns with its own EXT flag column. Local toggles write the current UTC time with both
 * flags at 0, and backend updates may also carry the venue name. createVenueLoader turns a
 * comma-joined serial list back into a set for Venue's loader.
 */
package app.favorites;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import analytics.RankedFavoriteAction;
import app.content.Venue;
import app.util.DateUtil;
import app.util.SqlCursorLoader;

/**
 * Favorites of venues, kept in the VenueFavorites table of the encrypted user database for the
 * current event code.
 */
public class VenueFavorites extends BaseDbModel
{
	private static final String TABLE = "VenueFavorites";
	/** The proxy sync flag of this table is spelled without an underscore. */
	private static final String EXT = "synchronisedext";

	public static String getFavoriteSerials()
	{
		return SqlColumns.build(TABLE, "serial", "pid", "active");
	}

	public static boolean isFavorite(Context context, long serial)
	{
		// A missing row reads as 0, so only a rank of 1 or more is a favorite.
		return SqlColumns.active(TABLE, serial) >= 1;
	}

	/**
	 * Advances the favorite rank, wrapping to 0 at RankedFavoriteAction.maxRank(), stores it as a
	 * local change and returns it.
	 */
	public static int getViewType(Context context, Venue venue, int currentState)
	{
		// For example, if maxRank() returned 2, rank 1 becomes (1+1)%2 = 0, which unfavorites the
		// venue.
		int newState = (currentState + 1) % RankedFavoriteAction.maxRank();
		saveLocal(venue.getSerial(), newState);
		return newState;
	}

	/** Unfavorites the venue (a local change, synced later). */
	public static void prepare(long serial)
	{
		saveLocal(serial, 0);
	}

	/** Favorites the venue (a local change, synced later). */
	public static void release(Venue venue)
	{
		saveLocal(venue.getSerial(), 1);
	}

	private static void saveLocal(long serial, int active)
	{
		// Both flags start at 0, so getFavoritesCursor and getUnsynchronised return the row until
		// each flag is marked.
		SqlColumns.upsert(TABLE, serial, null, 0, active, DateUtil.formatUtcDateTime(new Date()), EXT, 0);
	}

	/** Rows not yet sent to the proxy. */
	public static Cursor getFavoritesCursor()
	{
		return SqlColumns.unsynchronised(TABLE, EXT);
	}

	/** Rows not yet sent to the backend. */
	public static Cursor getUnsynchronised()
	{
		return SqlColumns.unsynchronised(TABLE, "synchronised");
	}

	public static Cursor getUnsynchronisedVenues()
	{
		return getUnsynchronised();
	}

	public static void markSynchronised(Collection<Integer> ids)
	{
		SqlColumns.markSynchronised(TABLE, ids);
	}

	public static void markVenuesSynchronised(Collection<Integer> ids)
	{
		markSynchronised(ids);
	}

	/** Stores a favorite state that came from the backend. */
	public static void upsertVenueFavorite(Venue venue, int synchronised, String name, int active, String timestampUtc)
	{
		// The name is written only when non-null, and the proxy flag is reset to 0.
		SqlColumns.upsert(TABLE, venue.getSerial(), name, synchronised, active, timestampUtc, EXT, 0);
	}

	public static void queueUpdate(Venue venue, boolean synchronised, String name, int active, String timestampUtc)
	{
		upsertVenueFavorite(venue, synchronised ? 1 : 0, name, active, timestampUtc);
	}

	public static void saveFavorite(Venue venue, int synchronised, int active, String timestamp, int synchronisedExt)
	{
		SqlColumns.upsert(TABLE, venue.getSerial(), null, synchronised, active, timestamp, EXT, synchronisedExt);
	}

	/** The venues of the given comma-joined serials. */
	public static SqlCursorLoader createVenueLoader(Context context, String serials, String[] projection)
	{
		Set<Long> ids = new HashSet<>();
		// An empty string splits into no parts, so the set stays empty; a part that is not a
		// number makes parseLong throw NumberFormatException.
		for (String serial : TextUtils.split(serials, ","))
		{
			// Duplicates collapse in the set, and trim() allows spaces after the commas.
			ids.add(Long.parseLong(serial.trim()));
		}
		return Venue.venuesBySerialsLoader(context, ids);
	}
}
