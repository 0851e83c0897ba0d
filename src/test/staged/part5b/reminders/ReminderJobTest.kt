package reminders

import android.app.AlarmManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.reminder3.Session
import com.pritelor.core.model.ProductCore
import com.pritelor.reminders.feature.receiver.RemindersAlarmReceiver
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import java.time.ZonedDateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Reminders: the reminders component (registered at start) schedules an alarm for a session, at the
 * configured number of minutes before it starts, that RemindersAlarmReceiver receives.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class ReminderJobTest {
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun settingAReminderSchedulesAnAlarmBeforeTheSession() {
        ProgramStart.start()
        val component = ProductCore.getInstance().getComponent(RemindersComponent::class.java)
        val start = ZonedDateTime.now().plusDays(1)

        component.createNotifier().scheduleReminders(listOf(Session("2", "Data on Devices", start)))

        val alarms = shadowOf(ApplicationProvider.getApplicationContext<Context>().getSystemService(AlarmManager::class.java))
        // the reminder's alarm goes to RemindersAlarmReceiver, at the configured minutes before the start
        val alarm = alarms.scheduledAlarms.single {
            shadowOf(it.operation).savedIntent.component?.className == RemindersAlarmReceiver::class.java.name
        }
        assertEquals(start.minusMinutes(component.createClock().minutesBefore()).toInstant().toEpochMilli(), alarm.triggerAtTime)
    }
}
