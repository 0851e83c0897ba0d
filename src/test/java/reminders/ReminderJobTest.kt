/*
 * Tests reminders end to end. It grants the notification permission, moves seed session 2 to 10:30
 * to 11:30 UTC two days ahead so the reminder lies in the future, and starts the program. Turning
 * the reminder on must schedule exactly one alarm aimed at `RemindersAlarmReceiver`,
 * `minutesBefore` ahead of the start. The test then cancels that alarm, sends a boot broadcast and
 * waits for the same trigger time to be scheduled again. Last, it turns the push setting on and
 * calls the receiver with the rescheduled intent until one notification is posted, titled with the
 * intent's "title" extra.
 */
package reminders

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import app.content.CachePrefs
import app.reminder3.Reminder
import app.reminder3.ReminderStatus
import app.resources.Settings
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.core.model.ProductCore
import com.pritelor.reminders.feature.receiver.RemindersAlarmReceiver
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import java.time.ZonedDateTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Reminders: turning a session's reminder on (the reminders component's toggler, as the session's reminder
 * action does) stores it and sets an alarm for RemindersAlarmReceiver at the configured minutes before the
 * session's start; after a reboot (the alarms gone) RemindersAlarmSetter queues RemindersRescheduleWorker, which
 * WorkManager runs and which sets them again; when it goes off, RemindersAlarmReceiver posts the reminder's notification.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class ReminderJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun aReminderSetsAnAlarmThatARebootSetsAgainAndThatPostsTheNotification() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // the user allowed notifications
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // session 2 of the seed, "Data on Devices", moved to 10:30 UTC the day after tomorrow: reminders are set for sessions to come
        ProgramStart.host()
        val endpoints = backend.EventBackend.get().part(backend.DatabaseEndpoints::class.java)
        // SQLite's `date('now', '+2 days')` is a UTC date, so the session starts at 10:30 UTC two
        // days from today.
        endpoints.publish(endpoints.schedule("devcon26_en"), arrayOf("UPDATE event SET time_start = date('now', '+2 days') || ' 10:30:00', " +
            "time_stop = date('now', '+2 days') || ' 11:30:00' WHERE serial = 2"), false)
        ProgramStart.start()
        val component = ProductCore.getInstance().getComponent(RemindersComponent::class.java)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))

        // The reminder is passed in its off state, and toggling it is what turns it on;
        // `runBlocking` waits for the suspend call.
        runBlocking { component.createAnalyticsTracker().toggleReminder(Reminder(ObjectIdentifier(ObjectType("session"), "2"), ReminderStatus.ReminderOff)) }
        val alarm = ProgramStart.await {
            // `singleOrNull` gives null while there is no matching alarm or more than one, so
            // polling goes on until exactly one is aimed at the receiver.
            alarms.scheduledAlarms.singleOrNull { shadowOf(it.operation).savedIntent.component?.className == RemindersAlarmReceiver::class.java.name }
        }
        // Rebuilds the start as the SQL did: today's UTC midnight plus two days, at 10:30. If
        // `minutesBefore()` were 10, the expected trigger would be 10:20 UTC on that day.
        val start = ZonedDateTime.now(java.time.ZoneOffset.UTC).truncatedTo(java.time.temporal.ChronoUnit.DAYS).plusDays(2).withHour(10).withMinute(30)
        assertEquals(start.minusMinutes(component.createClock().minutesBefore()).toInstant().toEpochMilli(), alarm.triggerAtTime)

        // a reboot: the alarms are gone; the boot broadcast (RemindersAlarmSetter) queues RemindersRescheduleWorker,
        // which WorkManager runs and which sets the stored reminder's alarm again
        app.getSystemService(AlarmManager::class.java).cancel(alarm.operation)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        val rescheduled = ProgramStart.await {
            alarms.scheduledAlarms.singleOrNull { shadowOf(it.operation).savedIntent.component?.className == RemindersAlarmReceiver::class.java.name }
        }
        // The rescheduled alarm must fire at the same instant as the original.
        assertEquals(alarm.triggerAtTime, rescheduled.triggerAtTime)

        // the alarm goes off: the receiver posts the reminder (push opted in: the event's push setting on, Airship flying)
        CachePrefs.getInstance().putBoolean(Settings.cacheKey("CONFIG_urban_airship_geo_push_enabled"), true)
        val reminder = shadowOf(rescheduled.operation).savedIntent
        val posted = ProgramStart.await {
            // `onReceive` is called again on each polling round until exactly one notification is
            // present.
            RemindersAlarmReceiver().onReceive(app, reminder)
            shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.singleOrNull()
        }
        // The posted notification's title must equal the "title" extra that the alarm's intent
        // carries.
        assertEquals(reminder.getStringExtra("title"), posted.extras.getString(Notification.EXTRA_TITLE))
    }
}
