package app.sync

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import backend.EventBackend
import backend.DatabaseEndpoints
import com.selbero.azimov.HostController
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Attendee sync: a profile update needs a signed-in attendee; once signed in (LoginRequest at the
 * event backend), AttendeeSyncManager pushes it, and the backend keeps it as the attendee's data.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class AttendeeSyncJobTest {
    @After
    fun stop() = EventBackend.stop()

    /** Runs the main looper until the call's callback answers. */
    private fun answer(call: (app.adapter.BooleanCallback) -> Unit): Boolean? {
        val done = CountDownLatch(1)
        var result: Boolean? = null
        call { result = it; done.countDown() }
        val end = System.currentTimeMillis() + 60_000
        while (!done.await(50, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle()
        return result
    }

    @Test
    fun refusedWithoutSignInThenPushedAndReadBack() {
        AttendeeSyncManager.clearInstances()
        val manager = AttendeeSyncManager.getInstance() as LoginForm
        val update = JSONObject().put("prefs", JSONObject().put("tz", "UTC"))
        assertEquals(false, answer { manager.pushProfileUpdate(update, it) })

        assertEquals(true, answer { manager.performLogin(ApplicationProvider.getApplicationContext(), "demo@example.org", "demo", it) })
        assertEquals(true, answer { manager.pushProfileUpdate(update, it) })
        val serial = EventBackend.get().sessions.values.single()
        assertEquals("UTC", EventBackend.get().part(DatabaseEndpoints::class.java).profile(serial)!!.getJSONObject("prefs").getString("tz"))
    }

    /** The attendee list (checkProfile's sync) is refused to a token whose login session the backend no longer holds. */
    /** A sync task that fails on a shared pool (as DataSync hands its results on) is reported to the thread's handler of uncaught exceptions, not kept unread. */
    @Test
    fun aFailingPoolTaskIsReported() {
        val failure = java.util.concurrent.CompletableFuture<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, error -> failure.complete(error) }
        try {
            AppExecutors.getComputation().execute { throw IllegalStateException("task failed") }
            assertEquals("task failed", failure.get(10, TimeUnit.SECONDS).message)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    @Test
    fun theAttendeeListNeedsTheLoginsSession() {
        AttendeeSyncManager.clearInstances()
        val manager = AttendeeSyncManager.getInstance() as LoginForm
        assertEquals(true, answer { manager.performLogin(ApplicationProvider.getApplicationContext(), "demo@example.org", "demo", it) })
        EventBackend.get().sessions.clear()
        assertEquals(false, answer { done -> manager.checkProfile { if (it != null) done.onResult(it) } })
    }
}
