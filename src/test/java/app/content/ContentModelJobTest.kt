package app.content

import androidx.test.core.app.ApplicationProvider
import app.resources.Settings
import app.sync.AttendeeSyncManager
import app.sync.LoginForm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart

/**
 * The content model read from the event database that the program's start downloads: sessions, venues and
 * attendees as DataObjects, and the event's settings table through Settings. The attendees come from the
 * attendee list that the program syncs once an attendee has signed in (AttendeeSyncManager.checkProfile).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class ContentModelJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun readsSessionsVenuesAttendeesAndSettings() {
        ProgramStart.start()
        val manager = AttendeeSyncManager.getInstance() as LoginForm
        ProgramStart.logIn(ApplicationProvider.getApplicationContext())
        var synced: Boolean? = null
        manager.checkProfile { if (it != null) synced = it }
        assertEquals(true, ProgramStart.await { synced })

        val session = DataObject.createByType("event", 2) as Event
        assertEquals("Data on Devices", session.name())
        assertTrue(session.existsInDatabase())
        assertEquals("Room A", Venue(2).name())
        assertEquals("Dana Smith", Attendee(2).name())
        assertTrue(!Venue(99).existsInDatabase())
        assertEquals("Seed Conference", Settings.getStringNoDefault("CONFIG_event_name"))
    }
}
