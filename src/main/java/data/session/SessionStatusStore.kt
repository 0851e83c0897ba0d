/*
 * Reads and writes per-event session status strings in an SQLCipher database taken from
 * databaseProvider on each call. When the database is null, loading returns an empty list and
 * saving does nothing. loadStatuses first creates the type and type_event_links tables if they are
 * absent, because the status query joins them. It then runs that query and keeps only rows whose
 * id is among the requested identifiers. saveStatuses writes each status into the SessionStatus
 * table in one transaction.
 */
package data.session

import android.content.ContentValues
import android.database.Cursor
import app.data.schema.TypeEventLinksTable
import app.data.schema.TypeTable
import app.extensions.rawQuery2
import app.util.Logger
import app.util.SqlQuery
import com.pritelor.core.model.ObjectIdentifier
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException
import com.pritelor.proxy.sessionstatus.ProxySessionStatusResponse.Data.SessionStatus
import sessionstatus.SessionStatusLocalSource

open class SessionStatusStore(
    protected open val databaseProvider: () -> SQLiteDatabase?
) : SessionStatusLocalSource {

    override suspend fun loadStatuses(
        list: List<ObjectIdentifier>
    ): List<Pair<ObjectIdentifier, String>> {
        if (list.isEmpty()) return emptyList()

        // Quick lookup: map each id back to its ObjectIdentifier
        val byId = list.associateBy { it.id }

        // Ensure tables exist (suspend)
        createTablesIfMissing()

        val result: MutableList<Pair<ObjectIdentifier, String>> =
            mutableListOf()

        val db = databaseProvider()
        db?.apply {
            // The transaction is never marked successful, so endTransaction rolls it back, which
            // costs nothing here because only reads happen.
            beginTransaction()
            try {
                rawQuery2(buildSessionStatusQuery()).use { cursor ->
                    while (cursor.moveToNext()) {
                        // Column 0 is event.serial and column 1 the status. Example: request ids A
                        // and B, rows (A, "full") and (C, "open") give only (A's identifier,
                        // "full").
                        val id = cursor.getString(0)
                        byId[id]?.let { oid ->
                            result.add(
                                Pair<ObjectIdentifier, String>(
                                    oid,
                                    cursor.getString(1) )
                            )
                        }
                    }
                }
                // The finally block still runs, so the transaction ends before the list is
                // returned.
                return result
            } catch (e: SQLiteException) {
                Logger.debug(this.toString(), "SQLException:  ${e.message}")
                // Rows gathered before the error are discarded.
                return emptyList()
            } finally {
                endTransaction()
            }
        }
        return emptyList()
    }

    private suspend fun createTablesIfMissing() {
        // The block runs on the calling thread and resumes immediately, so the tables exist before
        // the status query runs.
        suspendCoroutine<Unit> { continuation ->
            val db = databaseProvider()
            db?.apply {
                if (this.isOpen) {
                    if (!tableExists(this, "type_event_links")) {
                        this.execSQL(TypeEventLinksTable.CREATE_TABLE)
                    }
                    if (!tableExists(this, "type")) {
                        this.execSQL(TypeTable.CREATE_TABLE)
                    }
                }
            }
            // Resumed outside apply so the coroutine continues even when the database is null or
            // closed.
            continuation.resume(Unit)
        }
    }

    override suspend fun saveStatuses(list: List<SessionStatus>) {
        val db = databaseProvider()
        db?.apply {
            beginTransaction()
            try {
                // A SQLiteException stops the loop before setTransactionSuccessful, so the whole
                // batch rolls back; the error is only logged, never rethrown.
                list.map { status -> insertStatus(status) }
                setTransactionSuccessful()
            } catch (e: SQLiteException) {
                Logger.debug(this.toString(), "SQLException:  ${e.message}")
            } finally {
                endTransaction()
            }
        }

    }

    private fun tableExists(database: SQLiteDatabase, tableName: String): Boolean {
        val cursor: Cursor? = database.rawQuery(
            "SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?",
            arrayOf(tableName)
        )
        var exists = false
        cursor?.let {
            exists = it.count > 0
            it.close()
        }
        return exists
    }

    /**
     * Unions two sources of (serial, status) pairs. The first is rows from SessionStatus joined on
     * original_serial. The second is session_status values from data_extensions, for events that
     * are not typed 'Locked Session' or 'Private Session' and have no SessionStatus row, so a
     * stored status wins over the extension value. UNION also drops duplicate pairs.
     */
    protected open fun buildSessionStatusQuery(): SqlQuery {
        val query = SqlQuery.Builder()
            .table("event")
            .columns(
                "event.serial",
                "status"
            )
            .build()

        query.appendSql(" LEFT JOIN SessionStatus ON uid = event.original_serial")
        query.appendSql("WHERE status IS NOT NULL")
        query.appendSql("UNION")
        query.appendSql("SELECT event.serial, data_extensions.value")
        query.appendSql("FROM event ")
        query.appendSql("LEFT JOIN data_extensions ON data_extensions.serial_ref = event.serial")
        query.appendSql("WHERE (key IS \"session_status\") ")
        query.appendSql("AND event.serial NOT IN (")
            query.appendSql("SELECT event.serial FROM event ")
            query.appendSql("LEFT JOIN type_event_links ON ")
            query.appendSql("type_event_links.event_id = event.serial ")
            query.appendSql("LEFT JOIN type ")
            query.appendSql("ON type_event_links.type_id = type.id ")
            query.appendSql("WHERE type.name IN ")
            query.appendSql("('Locked Session',")
            query.appendSql("'Private Session'))")

        query.appendSql("AND event.serial NOT IN (")
            query.appendSql("SELECT event.serial FROM event")
            query.appendSql("LEFT JOIN SessionStatus ON uid = event.original_serial")
            query.appendSql("WHERE status IS NOT NULL)")
        query.appendSql("AND data_extensions.value IS NOT NULL")
        return query
    }

    protected open fun SQLiteDatabase.insertStatus(
        status: SessionStatus
    ) {
        val values = ContentValues().apply {
            // uid holds the original serial, matching the join on event.original_serial in the
            // status query.
            put("uid", status.originalSerial)
            put("status", status.status)
        }
        // A row clashing with an existing unique or primary key is replaced instead of raising an
        // error.
        insertWithOnConflict(
            "SessionStatus",
            null,
            values,
            SQLiteDatabase.CONFLICT_REPLACE
        )
    }
    companion object
}
