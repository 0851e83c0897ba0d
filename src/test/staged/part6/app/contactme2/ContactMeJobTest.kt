package app.contactme2

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import analytics.Nav
import app.contactme4.Ids
import app.util.ActionRouter
import backend.EventBackend
import backend.Part3Endpoints
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Contact me: the contact request page, opened the way a session's contact card opens it, sends
 * the typed message for that session to the backend.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class ContactMeJobTest {
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun submitSendsTheMessage() {
        val start = ProgramStart.start()
        ActionRouter.routeDefault(Nav("/contact_request").apply {
            originalSerial = "S-1"
            category = "session"
        })
        val page: Activity = ProgramStart.follow(ProgramStart.awaitNextStarted(start))
        page.findViewById<EditText>(Ids.text_box).setText("Please call me")
        page.findViewById<Button>(Ids.submit_button).performClick()
        val sent = EventBackend.get().part(Part3Endpoints::class.java)
        for (i in 0 until 100) { if (sent.contactRequests().isNotEmpty()) break; ProgramStart.idle(); Thread.sleep(20) }

        assertEquals(1, sent.contactRequests().size)
        assertEquals("S-1", sent.contactRequests()[0].getJSONObject("data").getString("object_id"))
    }
}
