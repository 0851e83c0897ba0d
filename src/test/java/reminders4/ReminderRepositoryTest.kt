/*
 * Checks that the reminder repository under test stores each reminder it is handed and schedules
 * or cancels the alarm of the matching session. It is given a fake local store and a fake
 * scheduler. The local fake answers getSessions from the one session it holds and appends every
 * reminder it is given to stored. The scheduler fake appends "on" or "off" entries to scheduled,
 * so the order of the repository's calls can be seen afterwards.
 */
package reminders4

import app.reminder3.Reminder
import app.reminder3.ReminderStatus
import app.reminder3.Session
import app.reminders.ReminderScheduler
import app.reminders.local.ReminderRepository as LocalReminderRepository
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.ZonedDateTime

class ReminderRepositoryTest {
    /**
     * The only session the fake local store knows; getSessions returns it only when its id "7" is
     * among the requested ids.
     */
    private val session = Session("7", "Keynote", ZonedDateTime.parse("2026-05-01T10:00:00Z"))
    /**
     * Every reminder passed to the fake setReminder, in call order.
     */
    private val stored = mutableListOf<Reminder>()
    /**
     * One "on <id>" or "off <id>" entry per session scheduled or cancelled, in call order.
     */
    private val scheduled = mutableListOf<String>()

    private val local = object : LocalReminderRepository {
        override suspend fun getSessions(eventIds: List<String>) = listOf(session).filter { it.id in eventIds }
        override suspend fun setReminder(reminder: Reminder): Reminder? = reminder.also { stored += it }
        override suspend fun getOnSerials() = emptyList<String>()
        override suspend fun countReminders(id: Int) = 0
        override fun observeReminders(objectIdentifiers: List<ObjectIdentifier>): Flow<Reminder> = emptyFlow()
        override suspend fun getReminder(objectIdentifier: ObjectIdentifier): Reminder? = null
        override suspend fun deliver(id: Int) = Unit
    }

    private val scheduler = object : ReminderScheduler {
        override fun scheduleReminders(sessions: List<Session>) { sessions.forEach { scheduled += "on ${it.id}" } }
        override fun cancelReminders(sessions: List<Session>) { sessions.forEach { scheduled += "off ${it.id}" } }
    }

    @Test
    fun settingAReminderStoresItAndSchedulesOrCancelsTheSessionAlarm() = runBlocking {
        // If the repository launches work in this scope, Dispatchers.Unconfined starts it on the
        // calling thread at once, so the assertions need no waiting.
        val repository = ReminderRepository(local, scheduler, CoroutineScope(Dispatchers.Unconfined))
        val id = ObjectIdentifier(ObjectType("session"), "7")

        // The fake setReminder returns the reminder it was given, so the returned value must equal
        // the one passed in.
        val on = repository.setReminder(Reminder(id, ReminderStatus.ReminderOn))
        repository.setReminder(Reminder(id, ReminderStatus.ReminderOff))

        assertEquals(Reminder(id, ReminderStatus.ReminderOn), on)
        assertEquals(2, stored.size)
        // The order is checked as well as the entries: turning the reminder on must schedule
        // session 7 before turning it off cancels it.
        assertEquals(listOf("on 7", "off 7"), scheduled)
    }
}
