/*
 * Caches discover screens, their containers and the screen-container links in three SQLCipher
 * tables, keyed by a sequence id, and tracks a per-sequence expiry time in the preference store.
 * The database arrives asynchronously from an observable, so every read and write first checks
 * that it is set and open, then creates missing tables or columns before touching them. Reads go
 * from the links table to a screen id, then to the screen query; saves delete the sequence's old
 * rows and write new ones in one transaction, then push the expiry time forward. Clearing expiry
 * resets the stored times and drops the matching etags.
 */
package discover.local

import android.content.ContentValues
import android.database.Cursor
import app.content.PreferenceStore
import app.discover.data.EtagStore
import app.discover.data.PreferenceEtagStore
import app.discover.data.Result
import app.discover.state2.columnExists
import app.discover.state2.joinQuoted
import app.discover3.DiscoverQueries
import app.extensions.closeIfOpen
import app.extensions.rawQuery2
import io.reactivex.Observable
import app.util.Logger
import app.util.SqlQuery
import app.util.SqliteDB
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.library.feature.discover.data.local.sql.DiscoverContainerTable
import com.pritelor.library.feature.discover.data.local.sql.DiscoverLinksTable
import com.pritelor.library.feature.discover.data.local.sql.DiscoverScreenTable
import discover.config.DiscoverConfig
import discover2.DiscoverContainerDTO
import discover2.DiscoverScreenDTO
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException
import scheduling.AppSchedulers

open class DefaultDiscoverLocalDataSource(
    private val config : DiscoverConfig,
    databaseObservable: Observable<SQLiteDatabase>,
    private val userSession: AppInfoProvider? = null,
    private val listener: EtagStore? = if (userSession != null) PreferenceEtagStore(userSession) else null
) : DiscoverLocalDataSource {

    companion object

    /**
     * Stays null until the observable first emits; each later emission replaces it.
     */
    private var database: SQLiteDatabase? = null

    init {
        databaseObservable.subscribeOn(AppSchedulers.io()).subscribe { database -> this.database = database }
    }

    /**
     * Builds the preference key from a fixed prefix, the session's eventCode and the sequence id
     * joined by dots, e.g. eventCode "7" and "home" give a key ending ".7.home". Returns an empty
     * string when there is no session or eventCode, which callers treat as "never stored, always
     * expired".
     */
    private fun timestampKey(sequenceId : String): String {
        val eventCode = userSession?.buildAppInfo()?.eventCode
        return if (eventCode != null) {
            "com.pritelor.discover.cache.timestamp.$eventCode.$sequenceId"
        } else {
            ""
        }
    }

    /**
     * Runs before every read and write, so an older database gains missing tables and columns
     * lazily. Each table is checked first and then its newest column, so an existing table without
     * that column gets it through the alter statement. Returns silently when the database is
     * absent or closed.
     */
    private suspend fun createTables() {
        val db = database?.takeIf { it.isOpen } ?: return
        val sqliteDb : SqliteDB = SqliteDB(db)
        if(!SqliteDB.tableExists(sqliteDb, "local_discover_screen_v1")) {
            db.execSQL(DiscoverScreenTable.createTableSql)
        }
        if (!sqliteDb.columnExists("local_discover_screen_v1", "start_time")) {
            db.execSQL(DiscoverScreenTable.alterTableSql)
        }
        if(!SqliteDB.tableExists(sqliteDb, "local_discover_container_v1")) {

            db.execSQL(DiscoverContainerTable.createTableSql)
        }
        if(!sqliteDb.columnExists("local_discover_container_v1", "list_id")) {
            db.execSQL(DiscoverContainerTable.alterTableSql)
        }
        if(!SqliteDB.tableExists(sqliteDb, "local_discover_screen_container_links_v1")) {
            db.execSQL(DiscoverLinksTable.createTableSql)
        }
        if(!sqliteDb.columnExists("local_discover_screen_container_links_v1", "discover_sequence")) {
            db.execSQL(DiscoverLinksTable.alterTableSql)
        }
    }

    /**
     * Returns an empty string when the database is not open or the query throws, otherwise
     * whatever readSequenceId reads from the cursor.
     */
    private suspend fun getIDWithQuery(query: SqlQuery): String {
        createTables()
        val db = database?.takeIf { it.isOpen }
        if (db == null) {
            Logger.error("DefaultDiscoverLocalDataSource", "getIDWithQuery: Database is not open.")
            return ""
        } else {
            db.beginTransaction()
            var cursor: Cursor? = null
            var result = ""
            try {
                cursor = db.rawQuery2(query)
                result = DiscoverQueries().readSequenceId(cursor)
                db.setTransactionSuccessful()
            } catch (e: SQLiteException) {
                // The exception is swallowed, so the transaction ends without being marked
                // successful and the result stays empty.
                Logger.debug(db.toString(), "SQLException:  ${e.message}")
            } finally {
                db.endTransaction()
                cursor?.let { it.closeIfOpen() }
            }
            return result
        }
    }

    /**
     * Yields Loading only when the database is not open. If the query throws, the error is logged
     * and Success wraps a null screen.
     */
    private suspend fun getWithQuery(query: SqlQuery): Result {
        createTables()
        val db = database?.takeIf { it.isOpen }
        if (db == null) {
            Logger.error("DefaultDiscoverLocalDataSource", "getWithQuery: Database is not open.")
            return Result.Loading
        } else {
            // Start Transaction, Set Cursor, Start Data Object
            db.beginTransaction()
            var cursor: Cursor? = null
            var result: DiscoverScreenDTO? = null
            try {
                cursor = db.rawQuery2(query)
                result = DiscoverQueries().readScreen(cursor)
                db.setTransactionSuccessful()
            } catch (e: SQLiteException) {
                Logger.debug(db.toString(), "SQLException:  ${e.message}")
            } finally {
                db.endTransaction()
                cursor?.let { it.closeIfOpen() }
            }
            return Result.Success(result)
        }
    }

    /**
     * Action and image fields are written only when present, so a container without them leaves
     * those columns out of the row values.
     */
    private fun containerValues(container : DiscoverContainerDTO): ContentValues {
        val values = ContentValues()
        values.put("id", container.id)
        values.put("type", container.type)
        values.put("title", container.title)
        values.put("subtitle", container.subtitle)
        values.put("sort_order", container.sortOrder)
        values.put("max_visible_count", container.maxVisibleCount)
        values.put("object_type", container.objectType)
        values.put("object_subtype", container.objectSubtype)
        values.put("details_display_type", container.detailsDisplayType)
        values.put("source", container.source)
        values.put("time_frame", container.timeframe)
        values.put("background_color", container.bgColor)
        values.put("list_id", container.listId)

        if(container.action != null) {
            values.put("action_title", container.action.title)
            values.put("action_link", container.action.link)
        }
        if(container.image != null) {
            values.put("image_url", container.image.url)
            values.put("image_width", container.image.width)
            values.put("image_height", container.image.height)
        }
        return values
    }

    private fun screenValues(screen : DiscoverScreenDTO): ContentValues {
        val values = ContentValues()
        values.put("id", screen.id)
        values.put("name", screen.name)
        values.put("start_time", screen.startTime)
        return values
    }

    private fun linkValues(screen: DiscoverScreenDTO, sequenceId: String, container: DiscoverContainerDTO): ContentValues {
        val values = ContentValues()
        values.put("discover_screen", screen.id)
        values.put("discover_sequence", sequenceId)
        values.put("discover_container", container.id)
        return values
    }

    /**
     * Two lookups: the links query for the sequence yields a screen id, which then feeds the
     * screen query.
     */
    override suspend fun getSequence(sequenceId : String): Result {
        // Get the screen for the sequence
        val queryId = DiscoverQueries().buildLinksQuery(sequenceId)

        // Use this screen ID to build the screen query
        val screenId = getIDWithQuery(queryId)
        val query = DiscoverQueries().buildScreenQuery(screenId)

        return getWithQuery(query)
    }

    override fun updateTimestamp(sequenceId : String) {
        val key = timestampKey(sequenceId)

        if(key.isNotEmpty()) {
            // Stores an absolute expiry time rather than the save time, e.g. now 1000 ms with a
            // 3600000 ms interval stores 3601000.
            val expirationTimestamp = System.currentTimeMillis() + config.updateIntervalMillis
            PreferenceStore.getInstance().putLong(key, expirationTimestamp)
        }
    }

    override fun isExpired(sequenceId : String) : Boolean {
        val key = timestampKey(sequenceId)

        return if(key.isNotEmpty()) {
            // A missing key reads as 0, so a sequence that was never saved counts as expired.
            System.currentTimeMillis() >= PreferenceStore.getInstance().getLong(key, 0)
        } else {
            true
        }
    }


    /**
     * Resets every matching timestamp to 0 regardless of its current value, which makes isExpired
     * return true for all of them.
     */
    override suspend fun clearExpired() {
        val prefs = PreferenceStore.getInstance()

        // Get all the prefs relevant to discover cache timestamps
        val timestamps = prefs.getAll().filter { it.key.contains("com.pritelor.discover.cache.timestamp") }

        // Reset the preferences to zero and remove the etags
        for(entry in timestamps) {
            prefs.putLong(entry.key, 0)
            // Takes the text after the last dot of the key, e.g. a key ending ".7.home" yields
            // "home".
            val sequenceId = entry.key.substringAfterLast(".")
            listener?.removeEtag(sequenceId)
        }
    }

    override suspend fun saveSequence(screen: DiscoverScreenDTO?, sequenceId : String) {
        // Validate Database
        createTables()
        val db = database?.takeIf { it.isOpen }
        // With no open database nothing is written and the sequence's etag is removed.
        if (db == null) {
            Logger.error("DefaultDiscoverLocalDataSource", "save: Database is not open.")
            listener?.removeEtag(sequenceId)
            return
        } else {
            // Start Transaction
            db.beginTransaction()
            // put all screen data in each table
            try {
                // Delete related entries
                val containerIds : MutableSet<String> = mutableSetOf()
                val screenIds : MutableSet<String> = mutableSetOf()
                val query = DiscoverQueries().buildLinksQuery(sequenceId)

                // Collects the ids linked to this sequence before deleting, reading column 0 as
                // the screen id and column 2 as the container id.
                db.rawQuery2(query).use { cursor ->
                    while (cursor.moveToNext()) {
                        screenIds.add(cursor.getString(0))
                        containerIds.add(cursor.getString(2))
                    }
                }
                // Deletes the links first, then the screens and containers they referenced, so
                // rows from an earlier save of this sequence do not linger.
                db.delete("local_discover_screen_container_links_v1", "discover_sequence = ?", arrayOf(sequenceId))
                // The IN lists are built only when non-empty, avoiding an empty "IN ()" clause.
                if(screenIds.isNotEmpty()) db.delete("local_discover_screen_v1", "id IN (${screenIds.joinQuoted()})", null)
                if(containerIds.isNotEmpty()) db.delete("local_discover_container_v1", "id IN (${containerIds.joinQuoted()})", null)

                // Replace screen data
                db.replace(
                    "local_discover_screen_v1",
                    null,
                    screen?.let { screenValues(it) }
                )
                if (screen != null) {
                    // Each container gets its own row and a link row tying it to this screen and
                    // sequence.
                    screen.containers?.forEach { container ->

                        // Replace container data
                        db.replace(
                            "local_discover_container_v1",
                            null,
                            containerValues(container)
                        )

                        // Replace link
                        db.replace(
                            "local_discover_screen_container_links_v1",
                            null,
                            linkValues(screen, sequenceId, container)
                        )
                    }
                }
                db.setTransactionSuccessful()
            } catch (e: SQLiteException) {
                Logger.debug(db.toString(), "SQLException:  ${e.message}")
            } finally {
                db.endTransaction()
            }
            // Runs after endTransaction whether or not the transaction committed, so the expiry
            // time advances even when the writes were rolled back.
            updateTimestamp(sequenceId)
        }
    }

    /**
     * Passes null to the screen query builder instead of a screen id from the links table.
     */
    override suspend fun getAll(): Result {
        val query =  DiscoverQueries().buildScreenQuery(null)
        return getWithQuery(query)
    }
}
