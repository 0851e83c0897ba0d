/*
 * Defines the three values a Reminder's nullable status can take.
 */
package app.reminder3

enum class ReminderStatus {
    ReminderOn,
    ReminderOff,
    ReminderDisabled
}
