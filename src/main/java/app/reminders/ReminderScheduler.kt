/*
 * Contract for setting and cancelling reminders for a list of sessions.
 */
package app.reminders

import app.reminder3.Session

interface ReminderScheduler {
    fun scheduleReminders(sessions: List<Session>)
    fun cancelReminders(sessions: List<Session>)
}
