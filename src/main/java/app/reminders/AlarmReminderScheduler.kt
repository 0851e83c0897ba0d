/*
 * Schedules and cancels one wake-up alarm per session, each sending a broadcast to
 * RemindersAlarmReceiver a configured number of minutes before the session starts. Both paths
 * build the PendingIntent through NotificationHelper.buildReminderIntent with the session id as
 * request code, so a later cancel finds the alarm set for the same session.
 */
package app.reminders

import android.app.AlarmManager
import android.content.Context
import app.reminder2.ReminderSemantics
import app.reminder3.Session
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.reminders.feature.receiver.RemindersAlarmReceiver
import reminders.R
import java.time.ZonedDateTime
import app.reminder.ui.ReminderConfig

open class AlarmReminderScheduler(
    private val context: Context,
    private val config: ReminderConfig,
    private val semantics: ReminderSemantics,
    private val appInfoProvider: AppInfoProvider
) : ReminderScheduler {
    /**
     * The session id is turned into a request code with toInt(), so a non-numeric id throws
     * NumberFormatException, and two sessions with the same id share one alarm, the later call
     * replacing the earlier one.
     */
    override fun scheduleReminders(sessions: List<Session>) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        sessions.map { session ->
            val reminderPendingIntent =
                NotificationHelper.buildReminderIntent(
                    requestCode = session.id.toInt(),
                    title = semantics.getReminderPushTitle(config.minutesBefore().toString()),
                    subtitle = semantics.getReminderPushMessage(session.title),
                    deepLink = buildDeepLink(session.id),
                    receiver = RemindersAlarmReceiver::class.java
                )
            // RTC_WAKEUP takes wall-clock epoch millis and wakes the device; for a 10:00 start
            // with minutesBefore() of 15 the alarm fires at 9:45 in that zone.
            alarmManager[AlarmManager.RTC_WAKEUP, session.timeStart.reminderTimeMillis()] =
                reminderPendingIntent
        }
    }

    override fun cancelReminders(sessions: List<Session>) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        sessions.map { session ->
            val reminderPendingIntent =
                NotificationHelper.buildReminderIntent(
                    requestCode = session.id.toInt(),
                    receiver = RemindersAlarmReceiver::class.java
                )
            // Android matches PendingIntents by request code and target class, not by extras, so
            // this bare intent finds the alarm set in scheduleReminders.
            reminderPendingIntent?.let { alarmManager.cancel(it) }
        }
    }

    // Alarm time: session start minus the configured reminder offset
    private fun ZonedDateTime.reminderTimeMillis(): Long =
        minusMinutes(config.minutesBefore().toLong())
            .toInstant()
            .toEpochMilli()

    private fun buildDeepLink(serial: String): String {
        val scheme = context.getString(R.string.app_url_scheme)
        return appInfoProvider.buildAppInfo().eventCode.let { code ->
            code?.let { "$scheme://event/$code/event?serial=$serial" } ?: "$scheme:///event?serial=$serial"
        }
    }
}
