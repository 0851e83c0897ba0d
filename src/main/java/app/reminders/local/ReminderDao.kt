/*
 * Suspend queries keyed by serial (the id column) or by ReminderStatus name; ReminderDaoImpl runs
 * them through Room.
 */
package app.reminders.local

/**
 * Access to the reminders table of RemindersDatabase.
 */
interface ReminderDao {
    /** Inserts or replaces the reminder; returns its row id, negative on failure. */
    suspend fun insertEvent(event: Event): Long?

    suspend fun deleteEvent(serial: String)

    /**
     * Serials whose status column equals the given name.
     */
    suspend fun getSerialsByStatus(status: String): List<String>

    /**
     * Count of rows with that id. It is 0 or 1, since id is the primary key.
     */
    suspend fun countReminders(id: String): Int

    /**
     * Rows whose type is one of types and whose id is one of serials.
     */
    suspend fun getEventsByIds(types: List<String>, serials: List<String>): List<Event>
}
