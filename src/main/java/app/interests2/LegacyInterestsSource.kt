/*
 * Reports and changes whether items are favorited, for the InterestsSource interface. Single
 * lookups resolve an ObjectIdentifier with toEntity, then read the item's count and whether its
 * display type supports favorites. Writes go through the favorites task runner for events, and
 * through the item's own onRelease for anything else. observeInterests splits identifiers by type
 * name and starts one coroutine per known type inside a channelFlow. Session types are read by SQL
 * from the user and schedule databases and re-read whenever either database Observable emits.
 * getObjectName first checks that three schedule tables exist, then joins them to classify an
 * event as private or locked.
 */
package app.interests2

import android.content.Context
import android.database.sqlite.SQLiteException
import app.favorites.FavoriteStore
import app.content.DataObject
import app.content.Event
import app.extensions.rawQuery2
import app.favorites.TimedItem
import app.task.TaskRunner
import app.util.SqlQuery
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.rx2.awaitFirst
import net.sqlcipher.database.SQLiteDatabase
import java.util.Date

internal class LegacyInterestsSource(
    private val context: Context,
    private val favoriteConfig: () -> FavoriteStore,
    private val favoriteManager: () -> TaskRunner,
    private val appInfoProvider: AppInfoProvider,
    private val userDatabase: Observable<SQLiteDatabase>,
    private val scheduleDatabase: Observable<SQLiteDatabase>
) : InterestsSource {
    /**
     * getObjectName compares the number of matching sqlite_master rows with this list's size, so
     * every name here must exist in the schedule database or the lookup yields null.
     */
    private val tableNames = listOf("type", "type_definition", "type_event_links")

    /**
     * Returns "private_session", "locked_session" or null. Any exception is caught and the value
     * set so far is returned.
     */
    override suspend fun getObjectName(serial: Long): String? {
        val query = buildPrivacyQuery(java.lang.String.valueOf(serial))
        var valueOf: String? = null
        return try {
            val database = scheduleDatabase.awaitFirst()
            if (database == null || !database.isOpen) throw SQLiteException("Database is closed")
            // buildTableCheckQuery returns one distinct row per existing table, so the count
            // equals 3 only when all three tables are present.
            val tablesAreDefined = database.rawQuery2(buildTableCheckQuery()).use { signatureCursor ->
                signatureCursor.count == tableNames.size
            }
            if (tablesAreDefined) {
                database.rawQuery2(query).use { privacyCursor ->
                    while (privacyCursor.moveToNext()) {
                        val sessionType = privacyCursor.getString(1)
                        valueOf = when (sessionType) {
                            "Private Session" -> "private_session"
                            "Locked Session" -> "locked_session"
                            else -> null
                        }
                    }
                }
            }
            // An unmatched event is turned into an exception, so the catch below returns null for
            // it.
            valueOf ?: throw SQLiteException("Database is closed")
        } catch (error: Exception) {
            valueOf
        }
    }

    /** The item behind the identifier; null for an id or type that names none. */
    private fun sufficientInterest(objectIdentifier: ObjectIdentifier): DataObject? = objectIdentifier.toEntity()

    /** Whether items of this details display type can be favorited at all. */
    private val DataObject.isInterestable: Boolean get() = favoriteConfig().isSupported(detailsDisplayType)

    /**
     * Returns true whenever the identifier resolves to an item, without looking at what submit or
     * onRelease do.
     */
    override suspend fun setInterest(interest: Interest) : Boolean {
        val dataObject = sufficientInterest(interest.objectIdentifier)
        return if (dataObject != null) {
            if (dataObject is Event) {
                // Sessions are updated through the favorites manager
                val favoritesRequest = TimedItem(Date(), dataObject, if (interest.status == InterestStatus.Interested) 1 else 0)
                favoriteManager().submit(favoritesRequest, 0, null)
            } else {
                // All other item types handle the change themselves
                dataObject.onRelease(context)
            }
            true
        } else {
            false
        }
    }
    override suspend fun fetchInterest(objectIdentifier: ObjectIdentifier): Interest? {
        val dataObject = sufficientInterest(objectIdentifier) ?: return null

        // The order of checks matters: an unsupported display type reports CannotBeInterested even
        // when the count is positive. A count such as -1 reports Locked.
        val status = dataObject.run {
            val count = itemCount
            when {
                !isInterestable -> InterestStatus.CannotBeInterested
                count < 0 -> InterestStatus.Locked
                count > 0 -> InterestStatus.Interested
                else -> InterestStatus.NotInterested
            }
        }
        return Interest(objectIdentifier, status)
    }

    /**
     * Identifiers whose type is not one of the six names below are dropped, and a launch with no
     * identifiers of its type ends at once. Session launches keep collecting while the database
     * Observables stay active. Emissions from different types interleave in no fixed order.
     */
    override fun observeInterests(objectIdentifiers: List<ObjectIdentifier>) = channelFlow {
        //Group by type
        val orderedLists = objectIdentifiers.groupBy { it.objectType.type }
        //do regular loading
        launch {
            orderedLists["session"]?.let { list ->
                asSessionInterests(list, "session").collect { send(it) }
            }
        }
        launch {
            orderedLists["private_session"]?.let { list ->
                asSessionInterests(list, "private_session").collect { send(it) }
            }
        }
        launch {
            orderedLists["locked_session"]?.let { list ->
                asSessionInterests(list, "locked_session").collect { send(it) }
            }
        }
        launch {
            orderedLists["attendee"]?.let { list ->
                asInterests(list).collect { send(it) }
            }
        }
        launch {
            orderedLists["venue"]?.let { list ->
                asInterests(list).collect { send(it) }
            }
        }
        launch {
            orderedLists["entity"]?.let { list ->
                asInterests(list).collect { send(it) }
            }
        }
    }

    /**
     * Each identifier is resolved once. Identifiers that resolve to no item are skipped.
     */
    private fun asInterests(list: List<ObjectIdentifier>) = list.asFlow().mapNotNull {
        fetchInterest(it)
    }

    /**
     * Monitors favorites tables if they changes then monitors schedule databased and if they change
     * re-runs the combine.
     */
    private fun asSessionInterests(ids: List<ObjectIdentifier>, typeFilter: String): Flow<Interest> = combineTransform(
        userDatabase.toFlowable(BackpressureStrategy.LATEST).asFlow(),
        scheduleDatabase.toFlowable(BackpressureStrategy.LATEST).asFlow(),
        flowOf(ids)
        ) { userDb, scheduleDb, identifiers ->
            if (identifiers.isEmpty()) return@combineTransform
            // Ids are trimmed and parsed, and non-numeric ones are dropped. For example, " 12" and
            // "abc" give the serial list "12". If none parse, this combination emits nothing.
            val serials = ids.mapNotNull { it.id.trim().toLongOrNull() }
            if (serials.isEmpty()) return@combineTransform
            val serialString = serials.joinToString(",")

        // Maps serial to the EventFavorites "active" value for the app's default event code. Only
        // rows with active <> 0 are read, so a serial missing from this map means not favorited.
        val results = mutableMapOf<Long, Int>()
        when {
            // With a null or closed user database, this combination emits nothing rather than
            // falling back to the schedule data alone.
            userDb == null || userDb.isOpen.not() -> return@combineTransform
            else -> {
                userDb.rawQuery2(SqlQuery.Builder()
                    .table("EventFavorites")
                    .columns("serial", "active")
                    .whereWithArgs("pid = ?", appInfoProvider.buildAppInfo().defaultEventCode)
                    .appendWhere(" AND ")
                    .appendWhere("active <> 0 ")
                    .appendWhere(" AND ")
                    .appendWhere("serial in ($serialString)")
                    .build()
                ).use { cursor ->
                    while (cursor.moveToNext()) {
                        val id = cursor.getLong(0)
                        val status = cursor.getInt(1)
                        results[id] = status
                    }
                }
            }
        }
        when {
            scheduleDb == null || scheduleDb.isOpen.not() -> return@combineTransform
            else -> {
                // Only serials that have a row in the event table produce an Interest. Serials
                // with no row are silently absent from the output.
                scheduleDb.rawQuery2(SqlQuery.Builder()
                    .table("event")
                    .columns("serial", "favoritable", "details_display_type")
                    .appendWhere("serial in ($serialString)")
                    .build()
                ).use { cursor ->
                    val type = ObjectType(typeFilter)
                    while (cursor.moveToNext()) {
                        val id = cursor.getLong(0)
                        val status = cursor.getString(1)
                        emit(Interest(ObjectIdentifier(type, id.toString()), when {
                            // The favoritable column is compared as text. Only "0" blocks
                            // favoriting, and any other value falls through to the favorites
                            // lookup.
                            status == "0" -> InterestStatus.CannotBeInterested
                            else -> {
                                // For example, active 3 gives Interested and active -1 gives
                                // Locked.
                                when (val value = results[id]) {
                                    null -> InterestStatus.NotInterested
                                    else -> when {
                                        value > 0 -> InterestStatus.Interested
                                        value < 0 -> InterestStatus.Locked
                                        else -> InterestStatus.NotInterested
                                    }
                                }
                            }
                        }))
                    }
                }
            }
        }
    }

    /**
     * Generates an SqlQuery that searches the 'type_event_links' table events to filter out
     * "Private Session" and "Locked Session" events by id based on the provided serial.
     */
    private fun buildPrivacyQuery(serial: String): SqlQuery {

        // The names carry their own quotes because they are spliced straight into the SQL text
        // below.
        val types = arrayOf("'Private Session'", "'Locked Session'")

        // The builder's base query is built first. The joins and filters that follow are appended
        // as raw SQL after it.
        val builder = SqlQuery.Builder()
                .table("type_event_links")
                .columns("type_event_links.event_id", "type.name")
                .build()

        builder.appendSql(" JOIN type ON")
        builder.appendSql("type_event_links.type_id = type.id")

        builder.appendSql(" JOIN type_definition ON")
        builder.appendSql("type.id = type_definition.type_id")

        // The name filter is part of the type_definition join condition rather than the WHERE
        // clause.
        builder.appendSql(" AND type.name IN (")
        // A comma follows every name except the last, giving IN ('Private Session','Locked
        // Session').
        types.forEachIndexed { index, tag ->
            val postfix = when {
                index + 1 == types.size -> ""
                else -> ","
            }
            builder.appendSql("$tag$postfix")
        }
        builder.appendSql(")")

        builder.appendSql(" WHERE type_definition.table_name = ('event')")
        // The serial is inserted as literal text. getObjectName passes the decimal form of a Long.
        builder.appendSql(" AND type_event_links.event_id = $serial")
        return builder
    }

    private fun buildTableCheckQuery(): SqlQuery {
        // The default joinToString separator produces tbl_name in ('type', 'type_definition',
        // 'type_event_links'). DISTINCT keeps each table name to one row.
        return SqlQuery.Builder()
                .table("sqlite_master")
                .distinct(true)
                .columns("tbl_name")
                .appendWhere("tbl_name in (${tableNames.joinToString { "'$it'" }})")
                .build()
    }

    companion object
}
