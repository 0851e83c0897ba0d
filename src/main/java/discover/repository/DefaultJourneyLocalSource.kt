/*
 * Caches attendee journey activities, their links to lists and their status filters in a SQLCipher
 * database, and keeps a per-list expiry time in a preference store. The database arrives
 * asynchronously. Each operation first creates any missing tables, then works inside a transaction
 * on a local copy of the database reference. Without an open database, reads return Response.Empty
 * and writes only log. saveJourney rewrites a list's links and activity rows and then calls
 * deleteJourney to stamp that list's expiry, which hasActivities compares with the clock to decide
 * whether to refetch. Both activity reads go through getWithQuery, where sqlBuilder builds the
 * query and also parses the cursor.
 */
package discover.repository

import android.content.ContentValues
import android.database.Cursor
import app.content.PreferenceStore
import app.extensions.closeIfOpen
import app.extensions.rawQuery2
import io.reactivex.Observable
import scheduling.AppSchedulers
import app.util.Logger
import app.util.SqlQuery
import app.util.SqliteDB
import zalvanor.model.JourneyActivityDTO
import zalvanor.model.JourneyActivityStatusDTO
import zalvanor.query.JourneyActivityQueries
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.library.feature.discover.data.Response
import com.pritelor.library.feature.discover.data.local.sql.zalvanor.JourneyActivityLinksTable
import com.pritelor.library.feature.discover.data.local.sql.zalvanor.JourneyActivityStatusLinksTable
import com.pritelor.library.feature.discover.data.local.sql.zalvanor.JourneyActivityTable
import discover.config.JourneyConfig
import dates.toDatabaseValue
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

/**
 * cacheConfig supplies only the refresh interval added on each save. sqlBuilder is used both to
 * build every read query and to parse the resulting cursors, so the query and its parser must
 * agree on columns.
 */
internal class DefaultJourneyLocalSource(
    private val cacheConfig: JourneyConfig,
    databaseObservable: Observable<SQLiteDatabase>,
    private val sqlBuilder: JourneyActivityQueries,
    private val appInfoProvider: AppInfoProvider,
    private val prefs: PreferenceStore,
) : DiscoverRepository {

    companion object {
        /**
         * Used for the not-open errors. The SQLException logs use the database's string form as
         * their tag instead.
         */
        private const val TAG = "DefaultJourneyLocalSource"
    }

    /**
     * Null until the observable emits, and a later emission replaces it, which is why each method
     * reads it once into a local.
     */
    private var database: SQLiteDatabase? = null

    init {
        // The database arrives asynchronously on a background scheduler. Until it does, every
        // method sees null and either returns Response.Empty or does nothing.
        databaseObservable.subscribeOn(AppSchedulers.background()).subscribe { db ->
            database = db
        }
    }

    /**
     * The key is a fixed prefix, the event code, a dot and the listId; with event code 42 and
     * listId abc it ends in "42.abc".
     */
    private fun timestampKey(listId: String?): String {
        // An empty key disables caching. Callers treat it as "always refetch" and never write it
        // to prefs.
        if (listId.isNullOrEmpty()) return ""
        // Called on every key build, so whichever event is current decides the key. A missing
        // event code disables caching just like an empty listId.
        val eventCode = appInfoProvider.buildAppInfo().eventCode
        // The key includes the event code, so cached lists from different events never share an
        // expiry.
        return if (eventCode != null) buildString {
            append("com.pritelor.discover.cache.timestamp.")
            append(eventCode)
            append('.')
            append(listId)
        } else {
            ""
        }
    }

    override suspend fun saveJourney(
        data: List<JourneyActivityDTO>,
        listId: String,
    ) {
        // Table creation comes before the open check here; ensureTables skips on its own when no
        // open database is present.
        ensureTables()
        // Reads the field into a local once, so the null/open check and the later calls all use
        // the same instance even if the subscription reassigns it.
        val database = this.database
        if (database != null && database.isOpen) {
            // The delete and all inserts commit together. setTransactionSuccessful is reached only
            // when nothing in the loop throws a SQLiteException.
            database.beginTransaction()
            try {
                // Removes only this list's links before re-inserting, so activities dropped from
                // the list stop appearing under it. Activity rows themselves are kept because
                // other lists may link to them.
                database.delete(
                    "local_discover_attendee_journey_activity_links_v1",
                    JourneyActivityLinksTable.listIdCondition + " ?",
                    arrayOf(listId)
                )
                // Activity rows are replaced by primary key, so an activity present in several
                // lists is stored once and updated to its latest values.
                data.forEach { activity ->
                    database.replace(
                        "local_discover_attendee_journey_activity_v1",
                        null,
                        activityToValues(activity)
                    )
                    // A conflicting link row is replaced rather than aborting the transaction, so
                    // saving the same list twice does not fail on links already present.
                    database.insertWithOnConflict(
                        "local_discover_attendee_journey_activity_links_v1",
                        null,
                        linkToValues(activity, listId),
                        SQLiteDatabase.CONFLICT_REPLACE
                    )
                }
                database.setTransactionSuccessful()
            } catch (e: SQLiteException) {
                // Because setTransactionSuccessful was skipped, endTransaction in finally rolls
                // back the delete and every insert of this save.
                Logger.debug(database.toString(), "SQLException:  " + e.message)
            } finally {
                database.endTransaction()
            }

            // Runs only after the transaction has ended, even when it failed and was rolled back.
            // The expiry time for listId is written either way.
            deleteJourney(listId)
        } else {
            // Nothing is written in this case, and no expiry is stored, because deleteJourney is
            // only reached inside the open branch.
            Logger.error(TAG, "save: Database is not open.")
        }
    }

    // Stores the time at which the cached list for listId expires.
    override fun deleteJourney(listId: String?) {
        val key = timestampKey(listId)
        // An empty key (null or empty listId, or no event code) stores nothing.
        if (key.isNotEmpty()) {
            // Stores an expiry, not the save time. With a refresh interval of 600000 ms and a save
            // at 1000000, the entry is 1600000 and the list counts as stale from then on.
            prefs.putLong2(key, System.currentTimeMillis() + cacheConfig.refreshIntervalMillis)
        }
    }

    // True when no cache key can be built or the cached list has expired.
    override fun hasActivities(listId: String?): Boolean {
        val key = timestampKey(listId)
        if (key.isEmpty()) return true
        // A key that has never been written reads as 0, so a list that was never saved always
        // counts as expired.
        return System.currentTimeMillis() >= prefs.getLong2(key, 0L)
    }

    override suspend fun fetchJourneyActivities(journeyId: String): Response<List<JourneyActivityDTO>> {
        // Same read path as getJourneyActivities; only the query built by sqlBuilder differs.
        return getWithQuery(sqlBuilder.buildActivityByIdQuery(journeyId))
    }

    override suspend fun getJourneyActivities(
        status: Int?,
        orderByColumn: String?,
    ): Response<List<JourneyActivityDTO>> {
        // status and orderByColumn go to the query builder unchanged, so their meaning when null
        // is decided there.
        return getWithQuery(sqlBuilder.buildActivitiesQuery(status, orderByColumn))
    }

    override suspend fun getDiscoverFilters(): Response<List<JourneyActivityStatusDTO>> {
        ensureTables()
        // Stays empty if the query or the parsing throws, and that empty list is what the Success
        // below then carries.
        var result: List<JourneyActivityStatusDTO> = emptyList()
        val database = this.database
        if (database != null && database.isOpen) {
            // The read runs inside a transaction so the query and the parsing see one consistent
            // snapshot.
            database.beginTransaction()
            var cursor: Cursor? = null
            try {
                // The status links query comes from the same builder that parses its cursor on the
                // next line.
                cursor = database.rawQuery2(sqlBuilder.buildStatusLinksQuery())
                result = sqlBuilder.parseStatusLinks(cursor)
                database.setTransactionSuccessful()
            } catch (e: SQLiteException) {
                Logger.debug(database.toString(), "SQLException:  " + e.message)
            } finally {
                database.endTransaction()
                // The cursor is closed after endTransaction, and also when the query threw,
                // because the close is in finally.
                cursor?.closeIfOpen()
            }
        } else {
            Logger.error(TAG, "getWithQuery: Database is not open.")
            return Response.Empty
        }
        // After a caught SQLiteException this still returns Success with an empty list. Only a
        // missing or closed database yields Response.Empty.
        return Response.Success(result)
    }

    /**
     * The active flag is stored as is_synced (1 or 0) for every row in data. An empty list commits
     * an empty transaction.
     */
    override suspend fun updateFilters(
        data: List<JourneyActivityStatusDTO>,
        active: Boolean,
    ) {
        // Tables are ensured first, so filters can be written to a fresh database before any
        // activity has been saved.
        ensureTables()
        val database = this.database
        if (database != null && database.isOpen) {
            database.beginTransaction()
            try {
                // Conflicting rows are replaced, so for a row that conflicts, the is_synced value
                // from the latest call wins.
                data.forEach { filter ->
                    database.insertWithOnConflict(
                        "local_discover_attendee_journey_activity_status_links_v1",
                        null,
                        statusToValues(filter, active),
                        SQLiteDatabase.CONFLICT_REPLACE
                    )
                }
                database.setTransactionSuccessful()
            } catch (e: SQLiteException) {
                Logger.debug(database.toString(), "SQLException:  " + e.message)
            } finally {
                // Rolls back every row of this call when any insert threw, since
                // setTransactionSuccessful was skipped.
                database.endTransaction()
            }
        } else {
            Logger.error(TAG, "update status: Database is not open.")
        }
    }

    /**
     * Creates any missing table before each operation, so reads and writes work on a fresh
     * database. Returns silently when no open database is available.
     */
    private suspend fun ensureTables() {
        // Reads the shared field once; a null database ends the check without an error.
        val db = database ?: return
        if (!db.isOpen) return

        // SqliteDB wraps the raw database so its tableExists helper can query it.
        val sql = SqliteDB(db)

        // Each table is checked and created on its own, so a database missing only one of the
        // three gets just that one.
        if (!SqliteDB.tableExists(sql, "local_discover_attendee_journey_activity_v1")) {
            db.execSQL(JourneyActivityTable.createTableSql)
        }
        if (!SqliteDB.tableExists(sql, "local_discover_attendee_journey_activity_links_v1")) {
            db.execSQL(JourneyActivityLinksTable.createTableSql)
        }
        if (!SqliteDB.tableExists(sql, "local_discover_attendee_journey_activity_status_links_v1")) {
            db.execSQL(JourneyActivityStatusLinksTable.createTableSql)
        }
    }

    /**
     * Shared read path: ensure tables, open a transaction, query, parse, then commit or roll back,
     * and close the cursor last.
     */
    private suspend fun getWithQuery(query: SqlQuery): Response<List<JourneyActivityDTO>> {
        ensureTables()
        var result: List<JourneyActivityDTO> = emptyList()
        val database = this.database
        if (database != null && database.isOpen) {
            // The cursor is declared outside try so that finally can close it whether or not
            // rawQuery2 returned.
            database.beginTransaction()
            var cursor: Cursor? = null
            try {
                cursor = database.rawQuery2(query)
                result = sqlBuilder.parseActivities(cursor)
                database.setTransactionSuccessful()
            } catch (e: SQLiteException) {
                Logger.debug(database.toString(), "SQLException:  " + e.message)
            } finally {
                database.endTransaction()
                cursor?.closeIfOpen()
            }
        } else {
            Logger.error(TAG, "getWithQuery: Database is not open.")
            return Response.Empty
        }
        // Success may hold an empty list both for no matching rows and for a caught
        // SQLiteException; only a missing database gives Empty.
        return Response.Success(result)
    }

    /**
     * Maps one activity to its table's columns. Start and stop times are converted by
     * toDatabaseValue rather than stored as they are.
     */
    private fun activityToValues(activity: JourneyActivityDTO): ContentValues =
        ContentValues().apply {
            put("id", activity.id)
            put("title", activity.title)
            put("subtitle", activity.subtitle)
            put("sort_order", activity.sortOrder)
            put("start_time", activity.startTime.toDatabaseValue())
            put("stop_time", activity.stopTime.toDatabaseValue())
            put("description", activity.description)
            put("picture_url", activity.pictureUrl)
            // A missing action is stored as empty strings, not null, for both title and link.
            put("action_title", activity.action?.title ?: "")
            put("action_link", activity.action?.link ?: "")
        }

    /**
     * One link row ties an activity id to the list it was saved under. saveJourney deletes these
     * by list_id before writing new ones.
     */
    private fun linkToValues(activity: JourneyActivityDTO, listId: String): ContentValues =
        ContentValues().apply {
            put("activity_id", activity.id)
            put("list_id", listId)
        }

    /**
     * isSynced carries the active flag passed to updateFilters.
     */
    private fun statusToValues(
        filterStatus: JourneyActivityStatusDTO,
        isSynced: Boolean,
    ): ContentValues =
        ContentValues().apply {
            put("activity_id", filterStatus.activityId)
            put("status", filterStatus.status)
            put("is_synced", if (isSynced) 1 else 0)
        }
}
