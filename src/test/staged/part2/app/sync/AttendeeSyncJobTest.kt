package app.sync

import androidx.test.core.app.ApplicationProvider
import backend.EventBackend
import backend.Part2Endpoints
import keystore.AndroidKeyStoreStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.selbero.azimov.HostController
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Attendee sync: a signed-in attendee's profile update goes to the backend, which keeps it and
 * hands it back as the attendee's data.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class AttendeeSyncJobTest {
    @After
    fun stop() = EventBackend.stop()

    @Test
    fun pushesTheProfileAndReadsItBack() {
        AndroidKeyStoreStandIn.install()
        val backend = EventBackend.start(ApplicationProvider.getApplicationContext())
        backend.sessions["token-2"] = "2"
        SyncPrefs.putPreference("Sync_token", "token-2")
        SyncPrefs.putPreference("Sync_user_id", 2L)

        val done = CountDownLatch(1)
        var result: Boolean? = null
        AttendeeSyncManager.getInstance().pushProfileUpdate(JSONObject().put("prefs", JSONObject().put("tz", "UTC"))) {
            result = it; done.countDown()
        }
        while (!done.await(50, TimeUnit.MILLISECONDS)) shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, result)
        assertEquals("UTC", backend.part(Part2Endpoints::class.java).profile("2")!!.getJSONObject("prefs").getString("tz"))
    }
}
