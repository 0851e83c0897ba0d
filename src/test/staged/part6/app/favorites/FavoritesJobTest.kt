package app.favorites

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.content.Event
import app.content.Venue
import app.sync.FenriNiaApi
import app.sync.SyncPrefs
import backend.EventBackend
import backend.Part6Endpoints
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Favourites: a session and a venue favourited in the app land in the encrypted favourites
 * database, and the favourites sync sends them to the backend and brings back what another device
 * favourited.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class FavoritesJobTest {
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun favouritesAreKeptAndSynced() {
        ProgramStart.start()
        val backend = EventBackend.get()
        backend.sessions["token-6"] = "6"
        SyncPrefs.putPreference("Sync_token", "token-6")
        SyncPrefs.putPreference("Sync_user_id", 6L)
        backend.part(Part6Endpoints::class.java).put("6", "schedule_list",
            org.json.JSONObject().put("object_id", 2).put("value", 1).put("timestamp", "2026-12-14 08:00:00"))

        // The favourite button of session 1 and the venue row of venue 3.
        assertEquals(1, Event(1).getViewType(ApplicationProvider.getApplicationContext(), 0))
        Venue(3).onRelease(ApplicationProvider.getApplicationContext())
        assertTrue(Event(1).isSelectable)
        assertTrue(Venue(3).isSelectable)

        val done = CountDownLatch(1)
        var result: Boolean? = null
        FenriNiaApi.getInstance().requestSync { result = it; done.countDown() }
        while (!done.await(50, TimeUnit.MILLISECONDS)) shadowOf(Looper.getMainLooper()).idle()

        assertEquals(true, result)
        val sent = backend.part(Part6Endpoints::class.java)
        assertEquals(1, sent.favorite("6", "schedule_list", "1")!!.getInt("value"))
        assertEquals(1, sent.favorite("6", "venue_list", "3")!!.getInt("value"))
        // The other device's favourite came back.
        assertTrue(Event(2).isSelectable)

        // Unfavouriting writes the row as inactive, to be synced as such.
        Venue(3).onPrepare(ApplicationProvider.getApplicationContext())
        assertFalse(Venue(3).isSelectable)
    }
}
