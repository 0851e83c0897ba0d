/*
 * Keeps one shared instance whose set of favoritable details display types is filled on the first
 * isFavorite call and reused until clear() discards the instance.
 */
package app.favorites;

import android.database.Cursor;

import java.util.HashSet;
import java.util.Set;

import app.content.ModelDatabase;

/**
 * Which details display types can be favorited: those whose details screen has an
 * "add_favorite" row. Read once from the event database; clear() drops it when that changes.
 */
public class FavoriteStore
{
	private static FavoriteStore instance;

	private Set<String> types;

	public static synchronized FavoriteStore getInstance()
	{
		if (instance == null)
		{
			instance = new FavoriteStore();
		}
		return instance;
	}

	public static synchronized void clear()
	{
		// The next getInstance creates a fresh instance, whose first lookup queries the database
		// again.
		instance = null;
	}

	public synchronized boolean isFavorite(String detailsDisplayType)
	{
		if (types == null)
		{
			types = new HashSet<>();
			try (Cursor c = ModelDatabase.getDatabaseWrapper().rawQueryWithArgs(
					"SELECT DISTINCT type FROM details_display WHERE LOWER(style) = ?", new String[]{"add_favorite"}))
			{
				// A null cursor leaves the set empty, and an empty set is kept, so the query is
				// not retried on this instance.
				while (c != null && c.moveToNext())
				{
					types.add(c.getString(0));
				}
			}
		}
		return types.contains(detailsDisplayType);
	}

	public boolean isSupported(String detailsDisplayType)
	{
		return isFavorite(detailsDisplayType);
	}
}
