/*
 * Returns a database cursor of favorites for a given favorite type, picking the DAO or helper that
 * holds that type.
 */
package app.sync;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.favorites.AttendeeFavoriteDao;
import app.favorites.ContentHelper;
import app.favorites.EventFavoriteDao;
import app.favorites.VenueFavorites;

import app.util.Logger;

public class FavoriteCursorProvider  {

    private final Map<FavoritesSync.FavoriteType, Set<Integer>> favoriteIdsByType = new HashMap<>();

    /**
     * The event and attendee types return only the entries not yet synchronised. The index and
     * venue types return their full favorites cursors. A null favoriteType throws
     * NullPointerException at the switch.
     */
    public Cursor getFavoritesCursor(FavoritesSync.FavoriteType favoriteType) {
        switch (favoriteType) {
            case event:
                return EventFavoriteDao.getUnsynchronisedExtEvents();
            case index:
                return ContentHelper.getFavoritesCursor();
            case venue:
                return VenueFavorites.getFavoritesCursor();
            case attendee:
                return AttendeeFavoriteDao.getUnsynchronisedExt();
            // Reached only for a type without a case. It is logged, and the caller gets null and
            // must handle it.
            default:
                Logger.error("SyncPackage", "unknown favorite type ='" + favoriteType.name() + "'");
        }
        return null;
    }
}
