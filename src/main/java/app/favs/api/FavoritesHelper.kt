package app.favs.api

import android.database.Cursor
import android.text.TextUtils
import app.sync.FavoritesSync.FavoriteType
import app.util.CursorUtil
import app.util.Logger.debug
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException
import org.json.JSONException
import app.config.AppConfig

/**
 * Maps between the short favorite type codes held in AppConfig and FavoriteType, and clears synced
 * favorites from the per-type tables in the user database.
 */
class FavoritesHelper(private val config: AppConfig) {

    /**
     * In the context of use for this class, the favorite types in AppConfig
     * return a subset of [FavoriteType] with custom names.
     *
     * This method translates those names and returns the matching [FavoriteType]s as a new [Set].
     */
    fun getFavTypes(): Set<FavoriteType> {

        // Unknown codes and unreadable array entries are logged and skipped, so the result may be
        // smaller than the config array; a duplicate code yields a single entry.
        return HashSet<FavoriteType>().apply {

            val array = config.favoriteTypes()

            for (i in 0 until array.length()) {

                try {

                    val shortType = array.getString(i)

                    val type = parseFavType(shortType)

                    if (type == null) {
                        debug(
                            TAG,
                            "getFavTypes: unable to find favorite type for: $shortType"
                        )
                    } else {
                        add(type)
                    }
                } catch (e: JSONException) {
                    debug(
                        TAG,
                        "getFavTypes: " + e.message
                    )
                }
            }
        }
    }

    fun isFavoritesSyncEnabled(): Boolean = config.syncFavoritesWithEB()

    /**
     * @return the [FavoriteType] for a short type string, or null if it is unknown.
     */
    fun parseFavType(shortType: String): FavoriteType? {

        // Must stay the inverse of toShortType; a code added here without a table in
        // clearFavorites is never cleared.
        return when (shortType) {

            "a" -> FavoriteType.attendee
            "e" -> FavoriteType.event
            "v" -> FavoriteType.venue
            "et" -> FavoriteType.index
            else -> null
        }
    }

    /**
     * @param scheduleDb - readonly db
     * @param favType - invalid fav types are logged and nothing is removed
     * @param userDb - writable db
     * @param exclude - set of serials whose favorites are not removed.
     */
    fun clearFavorites(favType: FavoriteType,
                       userDb: SQLiteDatabase,
                       scheduleDb: SQLiteDatabase,
                       eventCode: String,
                       exclude: Set<Long>) {

        // Copied so the caller's set is not changed when registered sessions are added.
        val exclusions = HashSet<Long>().apply {

            if (exclude.isNotEmpty()) {
                addAll(exclude)
            }

            // Only event favorites can keep registered sessions, and only when the config asks for
            // it.
            if (favType == FavoriteType.event && config.keepRegisteredSessionFavorites()) {
                addAll(getRegisteredSessions(userDb, scheduleDb, eventCode))
            }
        }

        // Only rows with synchronised_ext = 1 are deleted; unsynced local favorites always
        // survive. Example: exclusions {12, 40} gives "serial NOT IN (12,40) AND synchronised_ext
        // = 1".
        var where = (when {
            // Serials are Longs, so joining them straight into the SQL cannot inject text; an
            // empty set would give "NOT IN ()", hence the empty check.
            exclusions.isNotEmpty() -> "serial NOT IN (" + TextUtils.join(",", exclusions) + ") AND "
            else -> ""
        }) + "synchronised_ext = 1"

        // Types outside the four known tables end the call before any delete runs.
        val tableName: String = when (favType) {
            FavoriteType.attendee -> ATTENDEE_FAVORITES
            FavoriteType.event -> EVENT_FAVORITES
            FavoriteType.index -> INDEX_FAVORITES
            FavoriteType.venue -> VENUE_FAVORITES
            else -> {
                debug(TAG, "Unable to determine type $favType during fave clearing. Aborting.")
                return
            }
        }

        // Delete failures are logged and swallowed, so callers cannot tell whether rows were
        // removed.
        try {
            userDb.delete(tableName, where, null)
        } catch (e: SQLiteException) {
            debug(
                TAG,
                "processResponse: isActiveFavoritesOnly=true, error removing attendee favorite: " + e.message
            )
        } catch (e: IllegalStateException) {
            debug(
                TAG,
                "processResponse: isActiveFavoritesOnly=true, error removing attendee favorite: " + e.message
            )
        }
    }

    /**
     * @param userDb - writable db
     * @param scheduleDb - read only db for the same event.
     * @param eventCode - event code to filter favorites by.
     *
     * @return set of serials of favorited sessions that require registration.
     */
    fun getRegisteredSessions(userDb: SQLiteDatabase,
                              scheduleDb: SQLiteDatabase,
                              eventCode: String): Set<Long> = HashSet<Long>().apply {

        // start by finding out which ones are currently favorited
        var favCursor: Cursor? = null
        var registeredSessionCursor: Cursor? = null

        try {
            // Only active favorites for this event code are considered.
            favCursor = userDb.query(EVENT_FAVORITES, arrayOf("serial"), "pid = ? AND active <> 0", arrayOf(eventCode), null, null, null)

            // now search for their registration status
            val registeredSessions = ArrayList<Long>().apply {

                // Each serial is added once per favorite row, so a serial favorited twice appears
                // twice in the IN list, which is harmless.
                while (favCursor!!.moveToNext()) {
                    add(favCursor.getLong(0))
                }
            }

            // now that we have the faved sessions, search the schedule for those that require a registration
            if (registeredSessions.isNotEmpty()) {

                // List.toString gives "[x, y, z]"; stripping the brackets leaves a valid IN list
                // because the items are Longs.
                var sessionfilter = registeredSessions.toString()
                // [x, y, z] -> x, y, z
                sessionfilter = sessionfilter.substring(1, sessionfilter.length - 1)

                // Skipped when nothing is favorited, since "IN ()" is not valid SQL.
                registeredSessionCursor = scheduleDb.query(
                    "event", arrayOf("serial"),
                    "registration_requirement <> 0 AND serial IN ($sessionfilter)", null, null, null, null
                )

                while (registeredSessionCursor.moveToNext()) {
                    this.add(registeredSessionCursor.getLong(0))
                }
            }
        } catch (e: SQLiteException) {
            debug(
                TAG,
                "getRegisteredSessions: " + e.message
            )
        } catch (e: IllegalStateException) {
            debug(
                TAG,
                "getRegisteredSessions: " + e.message
            )
        } finally {
            // Both cursors are closed even when a query throws; either may still be null here.
            CursorUtil.closeQuietly(favCursor)
            CursorUtil.closeQuietly(registeredSessionCursor)
        }
    }

    /**
     * Returns null only for types outside the four handled here.
     */
    fun toShortType(favType: FavoriteType): String? {

        return when (favType) {
            FavoriteType.attendee -> "a"
            FavoriteType.event -> "e"
            FavoriteType.venue -> "v"
            FavoriteType.index -> "et"
            else -> null
        }
    }

    companion object {

        private const val TAG = "ProxyFavsHelper"

        private const val EVENT_FAVORITES = "EventFavorites"
        private const val INDEX_FAVORITES = "IndexFavorites"
        private const val VENUE_FAVORITES = "VenueFavorites"
        private const val ATTENDEE_FAVORITES = "AttendeeFavorites"
    }
}
