/*
 * Repository contract: suspend calls for one-shot reads and writes, and a Flow from
 * observeReminders for a list of identifiers. Ids here are Int, while ReminderDao keys rows by a
 * String serial.
 */
package app.reminders.local

import app.reminder3.Reminder
import app.reminder3.Session
import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.flow.Flow

/**
 * Local store of reminders, and of the sessions they belong to.
 */
interface ReminderRepository {
    /**
     * Sessions for the given event ids.
     */
    suspend fun getSessions(eventIds: List<String>): List<Session>

    suspend fun setReminder(reminder: Reminder): Reminder?

    /** Serials of the sessions whose reminder is on. */
    suspend fun getOnSerials(): List<String>

    suspend fun countReminders(id: Int): Int

    fun observeReminders(objectIdentifiers: List<ObjectIdentifier>): Flow<Reminder>

    suspend fun getReminder(objectIdentifier: ObjectIdentifier): Reminder?

    /** Drops the reminder of a session once its notification was shown. */
    suspend fun deliver(id: Int)
}
