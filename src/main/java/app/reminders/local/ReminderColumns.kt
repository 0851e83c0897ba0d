/*
 * Lists the event columns, in cursor index order, that session queries select.
 */
package app.reminders.local

object ReminderColumns {
    val columns = arrayOf(
        "event.serial",
        "event.name",
        "event.time_start"
    )
}
