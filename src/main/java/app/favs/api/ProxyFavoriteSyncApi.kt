/*
 * Runs a two-stage favorites sync. performSync launches a coroutine on the injected scope that
 * gathers every configured type's unsynced rows through readFavoriteItems, sends them in one
 * request and, on success, hands both the reply and the sent list to processResponse before the
 * inherited sync runs. processResponse re-reads the local rows inside one user-database
 * transaction and uses excludeItems to drop reply items that clash with rows changed since
 * sending. It then writes the rest to the per-type stores and passes the written serials of each
 * type to clearFavorites. Observers learn the outcome twice: a SyncEvent on the bus for the whole
 * round, and publishChanges for the entries the merge handled.
 */
package app.favs.api

import app.adapter.BooleanCallback
import app.config.AppConfig
import app.content.Attendee
import app.content.Event
import app.content.EventType
import app.content.Venue
import app.bus.EventBus
import app.extensions.getAppComponent2
import app.extensions.getEventBaseApplication
import app.favorites.BaseDbModel
import app.favorites.ContentHelper
import app.favorites.TimedItem
import app.favorites.VenueFavorites
import app.network.ClusterGroupException as MissingClusterGroupException
import app.network.ProxyHttpErrorException
import app.setup.AppServices
import analytics.ObserverGroup
import app.util.DateUtil
import app.util.Logger
import app.util.ApiRequestSigner
import app.sync.FavoriteCursorProvider
import app.sync.FavoritesSync.FavoriteType
import app.sync.FavoriteSyncApi
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import com.pritelor.proxy.AlertEmitter
import com.pritelor.proxy.ErrorMessageResolver
import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.pritelor.proxy.favs.data.response.ProxyFavsResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException
import java.util.Date

/**
 * Favorites sync that, when selective remote sync is on, first pushes local favorites to the proxy
 * and merges its reply, then falls back to the base sync.
 */
open class ProxyFavoriteSyncApi(
    private val proxyFavoriteSyncService: FavsProxyApi = FavsSyncServiceImpl(),
    private val config: AppConfig = AppConfig(),
    protected val favsHelper: FavoritesHelper = FavoritesHelper(config),
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob()),
    private val proxyHttpMessageHandler: ErrorMessageResolver = ErrorMessageResolver(),
    private val proxyHelper: AlertEmitter = AlertEmitter()
) :
    FavoriteSyncApi() {

    /** The schedule favorites manager of the base sync. */
    private val mFavoriteManager get() = store

    /**
     * The strategy gets this instance, the inherited eventApi and the shared scope, so its work
     * runs on the same coroutine scope as performSync.
     */
    override fun createSyncHandler(): SyncHandler {
        return ProxyFavoriteSyncStrategy(this, eventApi, coroutineScope)
    }

    /**
     * Builds one proxy item per favorite row of the given type; rows with an unparsable or empty
     * date, no original serial or an unsupported type are skipped rather than failing the whole
     * read.
     */
    protected open fun readFavoriteItems(favType: FavoriteType): List<ProxyFavsItem> {
        val result = mutableListOf<ProxyFavsItem>()
        // A null cursor skips the loop and returns an empty list; use closes the cursor even when
        // a row is skipped with continue.
        FavoriteCursorProvider().getFavoritesCursor(favType)?.use { cursor ->
            while (cursor.moveToNext()) {
                // Column 1 holds the local serial, column 2 the UTC generation time and column 3
                // the active flag sent as is.
                val favSerial = cursor.getInt(1).toLong()
                // The stored UTC text is parsed and then formatted again as ISO 8601, which is the
                // form the item carries.
                val favGeneratedAt = DateUtil.parseUtcDateTime(cursor.getString(2)) ?: continue
                val formattedFavGeneratedAt = DateUtil.formatIso8601(favGeneratedAt) ?: continue
                if (formattedFavGeneratedAt.isEmpty()) { continue }
                // active is read as text and passed unchanged; processResponse later turns the
                // reply's copy back into an int with toIntOrNull.
                val active = cursor.getString(3)
                // The proxy identifies favorites by their original serial, so rows without one
                // cannot be sent.
                val favSyncId = mFavoriteManager.getOriginalSerial(favType, favSerial) ?: continue
                if (favSyncId.isEmpty()) { continue }
                // The object is built only to ask for its details display type; a type without a
                // branch gives null and skips the row.
                val obj = when (favType) {
                    FavoriteType.event -> Event(favSerial)
                    FavoriteType.index -> EventType(favSerial)
                    FavoriteType.venue -> Venue(favSerial)
                    FavoriteType.attendee -> Attendee(favSerial)
                    else -> null
                } ?: continue
                // toShortType maps the type to the short code carried in proxy items; a null
                // result skips the row.
                val shortType = favsHelper.toShortType(favType) ?: continue
                val detailsDisplayType = obj.getDetailsDisplayType()
                result.add(
                    ProxyFavsItem(
                        favSyncId,
                        formattedFavGeneratedAt,
                        shortType,
                        detailsDisplayType,
                        active,
                        null,
                    )
                )
            }
        }
        return result
    }

    /**
     * Does nothing when the network default check fails; the callback is not invoked in that case.
     */
    override fun performSync(callback: BooleanCallback?) {
        if (!ApiRequestSigner.ensureNetworkDefault()) { return }

        // getFavTypes is read once here; processResponse reads it again when it re-reads the local
        // rows.
        val favTypes = favsHelper.getFavTypes()
        // With no favorite types configured, the proxy step is skipped and only the base sync
        // runs.
        if (config.isFavoriteSyncEnabled() && favTypes.isNotEmpty()) {
            // SupervisorJob in the default scope keeps one failed launch from cancelling the scope
            // for later syncs.
            coroutineScope.launch {
                // All types are read into one list, which is both the request body and the
                // snapshot that processResponse compares against.
                val result = mutableListOf<ProxyFavsItem>()
                favTypes.forEach { favType ->
                    result.addAll(readFavoriteItems(favType))
                }

                // Proxy failures are turned into a response with error code -1 so that the code
                // below treats them as an unsuccessful request instead of crashing the coroutine.
                val result2 =
                    try {
                        // Only the two exception types below are mapped; any other exception from
                        // fetchFavorites ends the coroutine before the callback is reached.
                        proxyFavoriteSyncService.fetchFavorites(result)
                    } catch (e: MissingClusterGroupException) {
                        proxyHelper.sendAlert()
                        ProxyFavsResponse(
                            msg = "MissingClusterGroupException thrown",
                            favsList = emptyList(),
                            errorCode = -1,
                        )
                    } catch (e: ProxyHttpErrorException) {
                        // The HTTP details go to the resolver for reporting, and the exception is
                        // not rethrown.
                        proxyHttpMessageHandler.reportError(
                            e.requestUrl,
                            e.errorCode,
                            e.writeMethod,
                            e.fallbackErrorMessage
                        )
                        ProxyFavsResponse(
                            msg = "HTTP error exception thrown",
                            favsList = emptyList(),
                            errorCode = -1,
                        )
                    }

                // Parsed as (errorCode ?: 0) == 0, so a missing error code counts as success.
                val requestSuccessful = result2.errorCode ?: 0 == 0

                // On failure nothing is written locally, so the sent rows keep their 0 flags and
                // are read again on the next sync.
                if (requestSuccessful) {
                    // The list that was sent is passed along so items changed locally during the
                    // request can be told apart.
                    processResponse(result2, result, true)
                }

                // Subscribers hear the proxy outcome before the callback or the base sync runs.
                EventBus.post(SyncEvent(requestSuccessful))

                // The base sync only runs after a successful proxy sync and when favorites sync is
                // enabled; otherwise the callback receives the proxy result directly.
                if (!favsHelper.isFavoritesSyncEnabled() || !requestSuccessful) {
                    // Here the callback gets false after a failed proxy round, or true when
                    // favorites sync is off in the helper.
                    callback?.onResult(requestSuccessful)
                } else {
                    // The callback is handed on, so it reports the base sync's result rather than
                    // the proxy's.
                    sendSyncRequestDefault(callback)
                }
            }
        } else {
            // With proxy sync off or no types, performSync behaves exactly like the inherited one.
            super.performSync(callback)
        }
    }

    /**
     * Lets subclasses reach the base sync, which an override of sendSyncRequest would otherwise
     * hide.
     */
    protected fun sendSyncRequestDefault(callback: BooleanCallback?) {
        super.performSync(callback)
    }

    /**
     * Writes the proxy reply into the local favorite tables in one transaction, then publishes the
     * touched entries; returns early without publishing if either database is unavailable.
     */
    protected open fun processResponse(
        favsResponse: ProxyFavsResponse,
        originalUnsyncedFavItemList: List<ProxyFavsItem>,
        clearFavsFromDefaultClusterGroup: Boolean
    ) {
        // A null user database ends processing before any write or publish.
        val db = BaseDbModel.database() ?: return
        val appServices = getAppComponent2(getEventBaseApplication(), AppServices::class)
        // This database is passed on to clearFavorites. When it is missing or not an
        // SQLiteDatabase, processing ends before any write or publish.
        val optionalDataDb = appServices.createLocalSource().database?.optionalData as? SQLiteDatabase ?: return
        val favoriteEntries = mutableListOf<ObserverGroup.Entry>()

        // There is one set per type, so a serial that appears twice in the reply is stored once.
        val favoredEventIds = mutableSetOf<Long>()
        val favoredIndexIds = mutableSetOf<Long>()
        val favoredAttendeeIds = mutableSetOf<Long>()
        val favoredVenueIds = mutableSetOf<Long>()

        try {
            // The re-read below also runs inside the transaction, so it sees the rows as they
            // stand when merging starts.
            db.beginTransaction()

            // reduce throws on an empty list; with no favorite types that exception escapes,
            // because only SQLite and IllegalState exceptions are caught.
            val unsyncedFavItems = favsHelper.getFavTypes().map { favType ->
                readFavoriteItems(favType)
            }.reduce { acc, favItems ->
                acc + favItems
            }

            // Items that became unsynced while the request was running must not be overwritten.
            val trueUnsyncedFavItemList =
                unsyncedFavItems.excludeItems(originalUnsyncedFavItemList)
            // Local items changed after the request was sent win over the server copy, so they are
            // dropped from the reply.
            val syncedFavsList = favsResponse.favsList.excludeItems(trueUnsyncedFavItemList)

            // Example: if event item A was sent and event item B was toggled during the request,
            // the re-read holds A and B and trueUnsyncedFavItemList holds B. A reply containing A
            // and B is then merged for A only.
            syncedFavsList.forEach { favItem ->
                val favoriteObjectType =
                    favsHelper.parseFavType(favItem.shortType)
                        ?: run {
                            Logger.debug(
                                TAG,
                                "Unable to resolve FavoriteObjectType for ${favItem.displayType}."
                            )
                            // return@forEach skips just this reply item; the loop goes on with the
                            // next one.
                            return@forEach
                        }

                // getSerialFromOriginalSerial signals a missing mapping with -1, which takeIf
                // turns into null so that the item is skipped.
                val favSerial = mFavoriteManager.getSerialFromOriginalSerial(
                    favoriteObjectType,
                    favItem.originalSerial
                ).takeIf { it != -1L }
                    ?: run {
                        Logger.debug(
                            TAG,
                            "No serial found for original serial ${favItem.originalSerial}."
                        )
                        return@forEach
                    }

                // A null or zero status means favored (2); any other status means not favored (0).
                // isFavored2 maps the same outcome to 1 or 0 for APIs that take a flag.
                val isFavored =
                    if (favItem.status == null || favItem.status == 0) 2 else 0
                val isFavored2 = if (isFavored == 2) { 1 } else { 0 }
                // A non-numeric active value is stored as 0.
                val isSynced = favItem.active.toIntOrNull() ?: 0
                // Every merged row is stamped with the merge time, not a time from the reply, and
                // the index, venue and attendee stores receive it as Date.toString() text.
                val isoSyncDate = Date()

                when (favoriteObjectType) {
                    FavoriteType.event -> {
                        // Event favorites go through the schedule manager as a timed entry with
                        // the merge time and the reply's active value.
                        val favorite = Event(favSerial)
                        mFavoriteManager.addTimedFavoriteEntry(
                            TimedItem(isoSyncDate, favorite, isSynced),
                            isFavored,
                            null
                        )
                        favoriteEntries.add(ObserverGroup.Entry(favorite))
                        favoredEventIds.add(favSerial)
                    }

                    FavoriteType.index -> {
                        val favorite = EventType(favSerial)
                        // The argument order of saveFavorite is (synchronised, active, timestamp,
                        // synchronisedExt). For example, status null and active "1" give
                        // saveFavorite(favorite, 1, 1, now, 2), so the row has synchronised 1 and
                        // synchronised_ext 2 and neither cursor reads it as unsynced.
                        ContentHelper.saveFavorite(
                            favorite,
                            isFavored2,
                            isSynced,
                            isoSyncDate.toString(),
                            isFavored
                        )
                        favoriteEntries.add(ObserverGroup.Entry(favorite))
                        favoredIndexIds.add(favSerial)
                    }

                    FavoriteType.venue -> {
                        val favorite = Venue(favSerial)
                        // The venue row is written the same way; no name is passed, so the upsert
                        // leaves the name column at its default.
                        VenueFavorites.saveFavorite(
                            favorite,
                            isFavored2,
                            isSynced,
                            isoSyncDate.toString(),
                            isFavored
                        )
                        favoriteEntries.add(ObserverGroup.Entry(favorite))
                        favoredVenueIds.add(favSerial)
                    }

                    FavoriteType.attendee -> {
                        // Attendee favorites are written through the schedule manager with the
                        // same argument values as the index and venue stores.
                        mFavoriteManager.addFavorite(
                            favSerial,
                            isFavored2,
                            isSynced,
                            isoSyncDate.toString(),
                            isFavored
                        )
                        favoriteEntries.add(ObserverGroup.Entry(Attendee(favSerial)))
                        favoredAttendeeIds.add(favSerial)
                    }

                    else -> Logger.debug(
                        TAG,
                        "Unsupported short type ${favItem.displayType}. Ignoring."
                    )
                }
            }

            // Ids just written are passed to clearFavorites per type, and types with no entries
            // are skipped; nothing is cleared without a default event code.
            if (clearFavsFromDefaultClusterGroup) {
                // The default event code is looked up again here, from the same source that
                // SqlColumns uses for pid.
                val eventCode = ProductCore.getInstance()
                    .getComponent(AppInfoProvider::class.java)
                    .buildAppInfo()
                    .defaultEventCode
                if (eventCode != null) {
                    // Each clearFavorites call receives both databases, the event code and the
                    // serials written for that type.
                    if (favoredEventIds.isNotEmpty()) {
                        favsHelper.clearFavorites(
                            FavoriteType.event,
                            db,
                            optionalDataDb,
                            eventCode,
                            favoredEventIds
                        )
                    }
                    if (favoredIndexIds.isNotEmpty()) {
                        favsHelper.clearFavorites(
                            FavoriteType.index,
                            db,
                            optionalDataDb,
                            eventCode,
                            favoredIndexIds
                        )
                    }
                    if (favoredAttendeeIds.isNotEmpty()) {
                        favsHelper.clearFavorites(
                            FavoriteType.attendee,
                            db,
                            optionalDataDb,
                            eventCode,
                            favoredAttendeeIds
                        )
                    }
                    if (favoredVenueIds.isNotEmpty()) {
                        favsHelper.clearFavorites(
                            FavoriteType.venue,
                            db,
                            optionalDataDb,
                            eventCode,
                            favoredVenueIds
                        )
                    }
                }
            }

            // Any SQLiteException or IllegalStateException before this point rolls back every
            // write in the loop; the error is only logged.
            db.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            Logger.debug(
                TAG,
                "processResponse: ${e.message}"
            )
        } catch (e: IllegalStateException) {
            Logger.debug(
                TAG,
                "processResponse: ${e.message}"
            )
        } finally {
            // Closing the transaction in finally also covers exceptions that escape the two catch
            // blocks, such as the one from reduce.
            db.endTransaction()
        }

        // Runs even when the transaction was rolled back, so observers may see entries that were
        // not stored.
        publishChanges(favoriteEntries)
    }

    // Drops items matching one in itemsToRemove by short type, display type and original serial.
    fun List<ProxyFavsItem>.excludeItems(
        itemsToRemove: List<ProxyFavsItem>
    ): List<ProxyFavsItem> {
        // An empty removal list returns the receiver itself, not a copy.
        if (itemsToRemove.isEmpty()) { return this }
        // Each item is checked against the whole removal list, so the cost grows with the product
        // of both sizes; the receiver's order is kept.
        return filter { item ->
            !itemsToRemove.any { removeItem ->
                item.shortType == removeItem.shortType && item.displayType == removeItem.displayType && item.originalSerial == removeItem.originalSerial
            }
        }
    }

    companion object {
        private const val TAG = "ProxyFavoriteSyncApi"
    }
}
