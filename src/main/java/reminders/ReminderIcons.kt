/*
 * Exposes the three drawable ids as plain Int properties of a singleton.
 */
package reminders

/** The icons of the reminder action (reminders3/ReminderActionViewFactory): on, off, disabled. */
object ReminderIcons {
    val on: Int = R.drawable.ic_reminder_on
    val off: Int = R.drawable.ic_reminder_off
    val disabled: Int = R.drawable.ic_reminder_disabled
}
