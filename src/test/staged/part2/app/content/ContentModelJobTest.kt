package app.content

import androidx.test.core.app.ApplicationProvider
import app.resources.Settings
import app.setup.AppServices
import backend.EventBackend
import com.pritelor.core.model.ProductCore
import database.DatabaseLoader
import keystore.AndroidKeyStoreStandIn
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.selbero.azimov.HostController
import org.robolectric.shadows.ShadowStatFs
import java.io.File

/**
 * The content model read from the downloaded event database: sessions, venues and attendees as
 * DataObjects, and the event's settings table through Settings.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class ContentModelJobTest {
    @After
    fun stop() = EventBackend.stop()

    @Test
    fun readsSessionsVenuesAttendeesAndSettings() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        AndroidKeyStoreStandIn.install()
        EventBackend.start(context)
        ShadowStatFs.registerStats(File(ModelBootstrap.getFilesPath(context), "schedule"), 100000, 100000, 100000)
        val services = ProductCore.getInstance().getComponent(AppServices::class.java)
        services.createRepository().load(DatabaseLoader.LoadRequest("seedconf")).toList()
        Settings.initDatabase()

        val session = DataObject.createByType("event", 2) as Event
        assertEquals("Data on Devices", session.name())
        assertTrue(session.existsInDatabase())
        assertEquals("Room A", Venue(2).name())
        assertEquals("Dana Smith", Attendee(2).name())
        assertTrue(!Venue(99).existsInDatabase())
        assertEquals("Seed Conference", Settings.getStringNoDefault("CONFIG_event_name"))
    }
}
