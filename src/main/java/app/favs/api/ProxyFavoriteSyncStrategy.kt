/*
 * Syncs local favorites of four kinds (attendees, venues, event types, schedule events) with the
 * server as the sync API's handler. buildPayload asks each DAO for unsynchronised rows, writes
 * them into one JSON object keyed by type, and records each sent row id in the caller's map under
 * the same type. applyResponse takes the server's answer with a map of that shape and works on the
 * injected coroutine scope. For each enabled type it writes the returned items in one database
 * transaction and posts one change event on the main thread. It then always marks the listed rows
 * synchronised, so the ids it marks are the ones buildPayload collected only when the same map is
 * passed on.
 */
package app.favs.api

import android.database.Cursor
import app.content.Attendee
import app.content.DataObject
import app.content.Event
import app.content.EventType
import app.content.Venue
import app.favorites.AttendeeFavoriteDao
import app.favorites.BaseDbModel
import app.favorites.ContentHelper
import app.favorites.EventFavoriteDao
import app.favorites.TimedItem
import app.favorites.VenueFavorites
import app.sync.FavoriteSyncApi
import app.util.CursorUtil
import app.util.DateUtil
import app.util.Logger
import analytics.ObserverGroup
import events.AppEvent
import events.EventApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.config.AppConfig

/**
 * The injected scope runs applyResponse's work and the second change emission; eventBus receives
 * that emission as AppEvent.FavChange.
 */
class ProxyFavoriteSyncStrategy(
    private val favoriteSyncApi: FavoriteSyncApi,
    private val eventBus: EventApi,
    private val coroutineScope: CoroutineScope,
) : FavoriteSyncApi.SyncHandler {

    companion object {
        private const val TAG = "ProxyFavoriteSyncStrategy"
    }

    /**
     * Read once at construction; buildPayload, the enabled-type list and the final marking loop
     * all iterate this same array.
     */
    val favoriteTypes: Array<String> = favoriteSyncApi.syncTypes

    /**
     * Fills the caller's map with the local row ids included in the payload; types without a
     * matching DAO or with no pending rows are left out.
     */
    override fun buildPayload(unsynchronized: MutableMap<String, MutableList<Int>>): JSONObject {
        // One key per type with pending rows, each holding an array of items; the object stays
        // empty when nothing is pending.
        val favorites = JSONObject()

        for (type in favoriteTypes) {
            // Type names must match favoriteSyncApi.favoriteTypes; any other name yields no cursor
            // and is skipped.
            val favoritesCursor: Cursor? = when (type) {
                "attendee_list" -> AttendeeFavoriteDao.getUnsynchronised()

                "venue_list" -> VenueFavorites.getUnsynchronised()

                "index_list" -> ContentHelper.getUnsynchronised()

                "schedule_list" -> EventFavoriteDao.getUnsynchronisedEvents()

                else -> null
            }

            // A null cursor comes only from an unmatched type name, and it adds nothing to the
            // payload or the map.
            favoritesCursor?.let {
                appendFavorites(type, favorites, it, unsynchronized)
            }
        }

        return favorites
    }

    /**
     * Consumes the cursor and always closes it, whether it returns early, finishes or fails.
     */
    protected fun appendFavorites(
        type: String,
        favorites: JSONObject,
        unSynchronisedFavorites: Cursor,
        unSynchronisedFavoritesIds: MutableMap<String, MutableList<Int>>,
    ) {
        try {
            // An empty cursor adds no key for this type, so the payload only holds types with
            // pending changes; the finally block still closes it.
            if (unSynchronisedFavorites.count == 0) return

            val array = JSONArray()
            // moveToNext starts before the first row, where a fresh query cursor is positioned, so
            // every row is visited once.
            while (unSynchronisedFavorites.moveToNext()) {
                // Column order is fixed by the DAO queries: row id, content id, timestamp, value.
                val id = unSynchronisedFavorites.getInt(0)
                val contentId = unSynchronisedFavorites.getInt(1)
                val timestamp = unSynchronisedFavorites.getString(2)
                val value = unSynchronisedFavorites.getInt(3)

                // Row ids are collected per type so applyResponse can mark exactly these rows
                // synchronised later.
                if (unSynchronisedFavoritesIds[type] == null) {
                    unSynchronisedFavoritesIds[type] = ArrayList()
                }

                // Example: attendee rows with ids 4 and 7 leave the map's attendee_list entry as
                // [4, 7].
                unSynchronisedFavoritesIds[type]?.add(id)

                val dataObject = JSONObject()
                // The content id is read as an int and sent widened to long; applyResponse reads
                // object_id back as a long.
                dataObject.put("object_id", contentId.toLong())
                // Stored timestamps are UTC date-time strings and are sent as ISO 8601.
                dataObject.put("timestamp", DateUtil.formatIso8601(DateUtil.parseUtcDateTime(timestamp)))
                dataObject.put("value", value)
                array.put(dataObject)
            }

            // On a JSONException the partly built array is not added, but ids already collected
            // stay in the map and are later marked synchronised.
            favorites.put(type, array)
        } catch (e: JSONException) {
            Logger.debug(TAG, "Error when building the favorites JSON payload: ${e.message}")
        } finally {
            CursorUtil.closeQuietly(unSynchronisedFavorites)
        }
    }

    override fun applyResponse(jsonObject: JSONObject, unsynchronized: Map<String, List<Int>>) {
        // Returns at once: the writes, the events and the marking happen later on the injected
        // scope, so the rows are not yet marked when this call returns.
        coroutineScope.launch {
            try {
                // When favorites are disabled nothing is applied, but the finally block still
                // marks the sent rows synchronised.
                val enabledTypes = if (favoriteSyncApi.isFavoritesEnabled) favoriteTypes.toMutableList() else mutableListOf()

                // module codes listed here are dropped from the types to process
                val moduleTypes = AppConfig().disabledFavoriteModules()
                // Codes map to type names, e.g. "e" removes "schedule_list"; unknown codes are
                // logged and ignored.
                for (i in 0 until moduleTypes.length()) {
                    // Each code is compared by equality with the four known codes, and each one
                    // removes at most one type name.
                    val moduleType = when (moduleTypes[i]) {
                        "e" -> "schedule_list"

                        "et" -> "index_list"

                        "a" -> "attendee_list"

                        "v" -> "venue_list"

                        else -> {
                            Logger.debug(
                                TAG,
                                "Cannot process type ${moduleTypes[i]}.",
                            )
                            null
                        }
                    }

                    // A code whose type is already absent changes nothing, for example when
                    // favorites are disabled and the list is empty.
                    if (moduleType != null && enabledTypes.contains(moduleType)) {
                        enabledTypes.remove(moduleType)
                    }
                }

                for (type in enabledTypes) {
                    // The response is read under "favorites", keyed by the same type names used in
                    // the request payload.
                    val favoritesData = jsonObject.optJSONObject("favorites") ?: continue
                    val favoritesDataForGivenType = favoritesData.optJSONArray(type)

                    // A missing or empty array for a type skips that type's transaction and its
                    // change event.
                    if (favoritesDataForGivenType == null || favoritesDataForGivenType.length() <= 0) {
                        continue
                    }

                    // A new list is built for each type, so each change event holds only that
                    // type's entries.
                    val favChanged = ArrayList<ObserverGroup.Entry>()
                    val database = BaseDbModel.database()
                    // All updates for one type are committed together; an exception before
                    // setTransactionSuccessful rolls back that whole type, while types already
                    // committed stay.
                    try {
                        database.beginTransaction()

                        for (i in 0 until favoritesDataForGivenType.length()) {
                            // getJSONObject is outside the inner catch. An item that is not an
                            // object throws to the outer catch, which rolls back this type and
                            // skips every later type.
                            val obj = favoritesDataForGivenType.getJSONObject(i)
                            val id: Long
                            val value: Int
                            var timestamp: String
                            try {
                                id = obj.getLong("object_id")
                                value = obj.getInt("value")
                                timestamp = obj.getString("timestamp")
                            } catch (e: JSONException) {
                                Logger.debug(
                                    TAG,
                                    "processSyncResponse: Invalid json in favorites array item: $i: $jsonObject",
                                )
                                // A malformed item is skipped and the rest of the array is still
                                // applied inside the same transaction.
                                continue
                            }

                            // The server may answer in either UTC or ISO 8601 form; when neither
                            // parses, the raw string is stored unchanged and the schedule entry
                            // gets a null date.
                            val timestampDate = DateUtil.parseUtcDateTime(timestamp)
                                ?: DateUtil.parseIso8601(timestamp)
                            if (timestampDate != null) {
                                timestamp = DateUtil.formatUtcDateTime(timestampDate)
                            }

                            val dao: DataObject? = when (type) {
                                "attendee_list" -> {
                                    val attendee = Attendee(id)
                                    // Attendees are queued by the constructed object's serial, not
                                    // by the raw id from the response.
                                    AttendeeFavoriteDao.queueUpdate(attendee.serial, 1, value, timestamp, 1)
                                    attendee
                                }

                                "venue_list" -> {
                                    val venue = Venue(id)
                                    VenueFavorites.queueUpdate(venue, true, null, value, timestamp)
                                    venue
                                }

                                "index_list" -> {
                                    // This local type hides the loop's type name only inside this
                                    // branch, after the branch was already chosen.
                                    val type = EventType(id)
                                    ContentHelper.queueUpdate(type, 1, value, timestamp)
                                    type
                                }

                                "schedule_list" -> {
                                    val event = Event(id)
                                    // The parsed timestampDate, not the reformatted string, goes
                                    // into the schedule item.
                                    val timedItem = TimedItem(timestampDate, event, value)
                                    // Schedule entries are saved through the sync API's store
                                    // rather than through a DAO queue.
                                    favoriteSyncApi.store.saveFavorite(timedItem, 1, null)
                                    event
                                }

                                else -> null
                            }

                            // Unknown types still add an entry, wrapping null.
                            favChanged.add(ObserverGroup.Entry(dao))
                        }

                        database.setTransactionSuccessful()
                    } finally {
                        database.endTransaction()
                    }

                    // One change event per type that had entries, posted only after that type's
                    // transaction has ended.
                    withContext(Dispatchers.Main) {
                        // post on main thread
                        sendFavoriteChangeEvent(favChanged)
                    }
                }
            } catch (e: JSONException) {
                Logger.debug(
                    TAG,
                    "Error when reading the favorites sync response: ${e.message}",
                )
            } finally {
                // Runs whether or not the response was applied, so every row sent in the request
                // is marked synchronised even after a JSON error or when a type was skipped or
                // disabled.
                for (type in favoriteTypes) {
                    // Only ids listed in the map are marked; a type that is absent from the map or
                    // has an empty list is left alone.
                    unsynchronized[type]?.let {
                        if (it.isNotEmpty()) {
                            // There is no else branch, so a type name outside these four is
                            // ignored here.
                            when (type) {
                                "attendee_list" -> AttendeeFavoriteDao.markSynchronised(it)
                                "venue_list" -> VenueFavorites.markSynchronised(it)
                                "index_list" -> ContentHelper.markSynchronised(it)
                                "schedule_list" -> EventFavoriteDao.markSynchronised(it)
                            }
                        }
                    }
                }
            }
        }
    }

    // send change event on both event buses
    private fun sendFavoriteChangeEvent(favChanged: List<ObserverGroup.Entry>) {
        // The same change list is posted on the static bus right away and emitted on the injected
        // bus from a new coroutine, so the order between the two is not fixed.
        app.bus.EventBus.post(ObserverGroup(favChanged, this))

        // The emission is launched on the injected scope, and this function returns without
        // waiting for it.
        this.coroutineScope.launch {
            eventBus.emit(AppEvent.FavChange(ObserverGroup(favChanged, this)))
        }
    }
}
