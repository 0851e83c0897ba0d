/*
 * Implements each DAO call as raw SQL on the RoomDatabase. Writes go to the writable database
 * inside a transaction, and reads go through the private query helper. CoroutinesRoom.execute runs
 * each one on Room's executor.
 */
package app.reminders.local

import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import java.util.concurrent.Callable

/**
 * The ReminderDao that RemindersDatabase_Impl builds; queries run on Room's query executor.
 */
class ReminderDaoImpl(private val db: RoomDatabase) : ReminderDao {

    /**
     * INSERT OR REPLACE overwrites an existing id instead of adding a second row, and the true
     * flag runs the insert in a transaction. executeInsert returns the row id.
     */
    override suspend fun insertEvent(event: Event): Long? = CoroutinesRoom.execute(db, true, Callable {
        db.openHelper.writableDatabase
            .compileStatement("INSERT OR REPLACE INTO `reminders` (`id`,`type`,`status`) VALUES (?,?,?)")
            .apply {
                bindString(1, event.serial)
                bindString(2, event.type)
                bindString(3, event.status)
            }
            .executeInsert()
    })

    /**
     * Deleting a serial that has no row changes nothing and raises no error.
     */
    override suspend fun deleteEvent(serial: String) = CoroutinesRoom.execute(db, true, Callable {
        db.openHelper.writableDatabase.execSQL("DELETE FROM `reminders` WHERE `id` = ?", arrayOf(serial))
    })

    override suspend fun getSerialsByStatus(status: String): List<String> =
        query("SELECT `id` FROM `reminders` WHERE `status` = ?", arrayOf(status)) { it.getString(0) }

    /**
     * COUNT(*) always yields one row, even when nothing matches, so first() returns 0 instead of
     * failing.
     */
    override suspend fun countReminders(id: String): Int =
        query("SELECT COUNT(*) FROM `reminders` WHERE `id` = ?", arrayOf(id)) { it.getInt(0) }.first()

    /**
     * The number of placeholders follows the list sizes, and the arguments go types first, then
     * serials. Example: types ["s"] and serials ["1","2"] give IN (?) AND `id` IN (?, ?) with the
     * arguments s, 1, 2.
     */
    override suspend fun getEventsByIds(types: List<String>, serials: List<String>): List<Event> {
        val sql = "SELECT `id`, `type`, `status` FROM `reminders` WHERE `type` IN (" +
            types.joinToString { "?" } + ") AND `id` IN (" + serials.joinToString { "?" } + ")"
        return query(sql, (types + serials).toTypedArray()) {
            Event(it.getString(0), it.getString(1), it.getString(2))
        }
    }

    /**
     * Reads every row into a list before use closes the cursor; the false flag means no
     * transaction.
     */
    private suspend fun <T> query(sql: String, args: Array<Any?>, row: (android.database.Cursor) -> T): List<T> =
        CoroutinesRoom.execute(db, false, Callable {
            db.query(SimpleSQLiteQuery(sql, args)).use { cursor ->
                buildList { while (cursor.moveToNext()) add(row(cursor)) }
            }
        })

    /**
     * No type converters are needed, since all three columns are plain strings.
     */
    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
