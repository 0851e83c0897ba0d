/*
 * Works the reminder DAO through inserts, a replace, queries and a delete, in that order. Each
 * assertion depends on the rows the earlier calls left.
 */
package com.pritelor.reminders.feature.data.local

import androidx.test.core.app.ApplicationProvider
import app.reminders.local.Event
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemindersDatabaseTest {
    @Test
    fun remindersAreKeptByStatusAndTypeAndDroppedOnDelivery() = runBlocking {
        // The database comes from the test's application context.
        val dao = RemindersDatabase.getDatabase(ApplicationProvider.getApplicationContext()).getReminderDao()
        dao.insertEvent(Event("12", "session", "ReminderOn"))
        dao.insertEvent(Event("13", "locked_session", "ReminderOn"))
        // Id 14 starts with its reminder off.
        dao.insertEvent(Event("14", "session", "ReminderOff"))
        // Inserting the same id again replaces the row
        dao.insertEvent(Event("14", "session", "ReminderOn"))

        // All three ids are on, 14 through its replace. toSet makes the check ignore row order.
        assertEquals(setOf("12", "13", "14"), dao.getSerialsByStatus("ReminderOn").toSet())
        // Both the type and the id must match. Id 13 is a locked_session, so only id 12 comes
        // back.
        assertEquals(listOf(Event("12", "session", "ReminderOn")),
            dao.getEventsByIds(listOf("session"), listOf("12", "13")))
        dao.deleteEvent("12")
        // The delete leaves no row for 12, while 14 is kept as exactly one row despite being
        // inserted twice.
        assertEquals(0, dao.countReminders("12"))
        assertEquals(1, dao.countReminders("14"))
    }
}
