package app.reminder.ui

/**
 * Supplies the timeframe that is inserted, as text, into the reminder-set message.
 */
interface ReminderConfig {
    val timeframe: Long

    /** Minutes before a session's start at which its reminder fires. */
    fun minutesBefore(): Long = timeframe

    /** A session starting sooner than this takes no reminder. */
    val cutoffMinutes: Long
        get() = timeframe
}
