package app.reminder.ui

/**
 * Supplies the timeframe that is inserted, as text, into the reminder-set message.
 */
interface ReminderConfig {
    val timeframe: Long
}
