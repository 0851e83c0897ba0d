/*
 * Keeps each app code's events as Gson JSON rows in an SQLCipher table and serves them as Flows. A
 * counter shared by every EventStore instance goes up after each write. Every getEvents flow then
 * loads its rows again from the database.
 */
package app.event

import android.content.ContentValues
import com.google.gson.Gson
import com.pritelor.multievent.data.AppDatabaseEventsTable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import net.sqlcipher.database.SQLiteDatabase

/**
 * The events of each app code in the app database; readers see every later write.
 */
class EventStore(private val db: SQLiteDatabase) {
    private val gson = Gson()

    /**
     * StateFlow emits its current value when collected, so a new collector gets one load at once
     * and another after each write.
     */
    fun getEvents(appCode: String): Flow<List<EventDTO>> = changes.map { load(appCode) }

    fun saveEvents(appCode: String, events: List<EventDTO>) {
        // The delete and the inserts share one transaction. If any step throws, endTransaction
        // rolls all of it back and the counter does not go up.
        db.beginTransaction()
        try {
            db.delete(AppDatabaseEventsTable.tableName, "app_code = ?", arrayOf(appCode))
            events.forEach { db.insert(AppDatabaseEventsTable.tableName, null, toValues(appCode, it)) }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        changes.value++
    }

    fun deleteEvents() {
        db.delete(AppDatabaseEventsTable.tableName, null, null as Array<String>?)
        changes.value++
    }

    /**
     * Matches on event_code alone, so the event's rows under every app code are rewritten; only
     * their data column changes. The counter goes up even when no row matched.
     */
    fun updateEvent(event: EventDTO): Boolean {
        val values = ContentValues().apply { put("data", gson.toJson(event)) }
        val updated = db.update(AppDatabaseEventsTable.tableName, values, "event_code = ?", arrayOf(event.eventCode)) > 0
        changes.value++
        return updated
    }

    fun findEvent(appCode: String, eventCode: String): EventDTO? =
        query("app_code = ? AND event_code = ?", arrayOf(appCode, eventCode)).firstOrNull()

    private fun load(appCode: String): List<EventDTO> = query("app_code = ?", arrayOf(appCode))

    /**
     * Only the data column is read back and parsed; app_code and event_code serve only the WHERE
     * clauses here.
     */
    private fun query(selection: String, args: Array<String>): List<EventDTO> =
        db.query(AppDatabaseEventsTable.tableName, arrayOf("data"), selection, args, null, null, null).use { cursor ->
            buildList { while (cursor.moveToNext()) add(gson.fromJson(cursor.getString(0), EventDTO::class.java)) }
        }

    private fun toValues(appCode: String, event: EventDTO) = ContentValues().apply {
        put("app_code", appCode)
        put("event_code", event.eventCode)
        put("data", gson.toJson(event))
        put("private_code", event.pcode)
        put("min_app_version", event.minVersion)
    }

    companion object {
        /** Counts writes, so every open reader reloads after one. */
        private val changes = MutableStateFlow(0)
    }
}
