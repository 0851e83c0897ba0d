/*
 * Reads and writes reminder state for scheduled events using two local stores: a schedule
 * database, reached through an Observable that yields a SQLCipher handle, and a reminder DAO.
 * Session lookups and reminder observation run raw queries inside a short transaction and read the
 * cursor after it ends. A failed query is logged and yields no rows. Reminder observation first
 * marks sessions whose start is within the configured cutoff as disabled, then emits stored
 * statuses for the remaining requests, and finally reports anything still unmatched as off. Writes
 * store the status enum name, which reads parse back.
 */
package app.reminders.local

import android.database.Cursor
import kotlinx.coroutines.rx2.awaitFirst
import app.database.readDateTime
import app.error.ApiException
import app.extensions.rawQuery2
import io.reactivex.Observable
import app.reminder3.Reminder
import app.reminder3.ReminderStatus
import app.reminder3.Session
import app.reminder.ui.ReminderConfig
import app.util.Logger
import app.util.SqlQuery
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import net.sqlcipher.SQLException
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException
import java.time.Instant
import java.time.ZonedDateTime

/**
 * Cutoff checks take the current time from currentTimeProvider rather than reading a clock
 * directly.
 */
class LocalDataReminderSource(
    private val remindersDao: ReminderDao,
    private val scheduleDatabase: Observable<SQLiteDatabase>,
    private val config: ReminderConfig,
    private val currentTimeProvider: () -> Instant
) : ReminderRepository {

    override suspend fun getSessions(eventIds: List<String>): List<Session> {
        val query = SqlQuery.Builder()
            .table("event")
            .columns(*ReminderColumns.columns)
            .appendWhere("event.serial in (")
            .appendWhere(eventIds.joinToString { "'${it.replace("'", "''")}'" })
            .appendWhere(")")
            .build()

        val sessions = ArrayList<Session>()
        var cursor: Cursor? = null
        // Suspends until the Observable emits a database handle.
        val db = scheduleDatabase.awaitFirst()

        db.beginTransaction()
        try {
            // If the query throws SQLiteException, cursor stays null and the method returns an
            // empty list.
            cursor = db.rawQuery2(query)
            db.setTransactionSuccessful()
        } catch (exception: SQLiteException) {
            Logger.debug(db.toString(), "SQLException:  " + exception.message)
        } finally {
            db.endTransaction()
        }

        cursor?.use {
            while (it.moveToNext()) {
                // Indexes 0, 1 and 2 follow the order of ReminderColumns.columns; rows lacking a
                // name or start time are skipped.
                val serial = it.getString(0)
                val name = it.getString(1)
                val startTime = it.readDateTime(2)
                if (name != null && startTime != null) {
                    sessions.add(Session(serial, name, startTime))
                }
            }
        }

        return sessions
    }

    override suspend fun setReminder(reminder: Reminder): Reminder? {
        // A reminder without a status is returned unchanged and nothing is written.
        val status = reminder.status ?: return reminder

        val event = Event(
            serial = reminder.objectIdentifier.id,
            type = reminder.objectIdentifier.objectType.type,
            status = status.name
        )

        val result = remindersDao.insertEvent(event)
        // A null or negative insert result counts as failure.
        if (result == null || result < 0) {
            throw ApiException()
        }

        return reminder
    }

    override suspend fun getOnSerials(): List<String> {
        // Matches rows whose stored status equals the enum name written by setReminder.
        return remindersDao.getSerialsByStatus(ReminderStatus.ReminderOn.name)
    }

    override suspend fun countReminders(id: Int): Int {
        // The Int id is passed as text to match stored serials.
        return remindersDao.countReminders(id.toString())
    }

    override suspend fun deliver(id: Int) {
        remindersDao.deleteEvent(id.toString())
    }

    override fun observeReminders(objectIdentifiers: List<ObjectIdentifier>) =
        buildReminderFlow(objectIdentifiers)

    override suspend fun getReminder(objectIdentifier: ObjectIdentifier): Reminder? {
        // Returns whichever reminder the flow emits first.
        return observeReminders(listOf(objectIdentifier)).first()
    }

    private fun buildReminderFlow(
        requested: List<ObjectIdentifier>?,
    ) = flow {
        // Holds requests not yet answered; each emission removes its key, and whatever remains is
        // emitted as off at the end.
        val unhandledRequests = mutableSetOf<ObjectIdentifier>().apply {
            requested?.let { addAll(requested) }
        }
        val sessionTypes = setOf(
            ObjectType("session"),
            ObjectType("private_session"),
            ObjectType("locked_session")
        )
        // only numeric serials are put into the query unquoted
        val serials = requested?.filter {
            it.objectType in sessionTypes && it.id.toIntOrNull() != null
        }?.joinToString { it.id }

        try {
            val query = SqlQuery.Builder()
                .table("event")
                .columns("event.serial", "event.name", "event.time_start")
                .apply {
                    // With no requests, no filter is added and every event row is read.
                    if (serials != null) {
                        appendWhere("event.serial in ($serials)")
                    }
                }
                .build()

            val db = scheduleDatabase.awaitFirst()
            db.beginTransaction()
            var cursor: Cursor? = null
            try {
                cursor = db.rawQuery2(query)
                db.setTransactionSuccessful()
            } catch (exception: SQLiteException) {
                Logger.debug(db.toString(), "SQLException:  " + exception.message)
            } finally {
                db.endTransaction()
            }

            cursor?.use {
                while (it.moveToNext()) {
                    val startTime = it.readDateTime(2)
                    val serial = it.getString(0)

                    // A past-cutoff serial is emitted as disabled under all three session types,
                    // whether or not each type was requested; with no requests this happens for
                    // every such event.
                    if (isPastCutoff(startTime)) {
                        sessionTypes.forEach { sessionType ->
                            val key = ObjectIdentifier(sessionType, serial)
                            unhandledRequests.remove(key)
                            emit(Reminder(key, ReminderStatus.ReminderDisabled))
                        }
                    }
                }
            }

            requested?.let { requests ->
                // find the differences
                val types = requests.map { it.objectType.type }.distinct()
                // Only ids still unhandled are looked up, so a stored status never follows a
                // disabled emission for the same key.
                val notDisabledIds = unhandledRequests.map { it.id }

                val reminders = buildList {
                    // Ids go to the DAO in batches of at most 900, so 1,900 ids give three calls
                    // of 900, 900 and 100.
                    notDisabledIds.chunked(900).forEach { serials ->
                        addAll(remindersDao.getEventsByIds(types, serials))
                    }
                }

                for (reminderEvent in reminders) {
                    val partialEventId = reminderEvent.serial
                    val type = reminderEvent.type
                    val status = reminderEvent.status

                    val objectIdentifier =
                        ObjectIdentifier(ObjectType(type), partialEventId)
                    val reminderStatus = try {
                        // An unknown status string falls back to disabled instead of failing the
                        // flow.
                        ReminderStatus.valueOf(status)
                    } catch (exception: IllegalArgumentException) {
                        ReminderStatus.ReminderDisabled
                    }

                    unhandledRequests.remove(objectIdentifier)
                    emit(Reminder(objectIdentifier, reminderStatus))
                }
            }
        } catch (exception: SQLException) {
            // Database errors from this block reach collectors as ApiException.
            throw ApiException(cause = exception)
        }

        // Runs after the try block, so these off emissions always come after any stored statuses.
        unhandledRequests.forEach { objectIdentifier ->
            emit(Reminder(objectIdentifier, ReminderStatus.ReminderOff))
        }
    }

    private fun isPastCutoff(time: ZonedDateTime?): Boolean {
        val currentTime = currentTimeProvider()
        // With a 30-minute cutoff and a 10:00 start, the threshold is 9:30, so at 9:31 the session
        // is past cutoff; a null start time never is.
        val deleteThreshold = time?.minusMinutes(config.cutoffMinutes)?.toInstant()

        return deleteThreshold != null && currentTime > deleteThreshold
    }
}
