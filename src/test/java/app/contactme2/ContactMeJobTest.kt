/*
 * Tests the contact request page. Opening it through ActionRouter with a session's serial and
 * category, typing a message and submitting sends one request to the backend. Each submission is
 * also recorded in the secondary store. The page is reached by following the activity that the
 * router starts from the main screen.
 */
package app.contactme2

import analytics.Nav
import android.app.Activity
import android.widget.Button
import android.widget.EditText
import app.contactme4.Ids
import app.util.ActionRouter
import backend.EventBackend
import backend.LoginAndProxyEndpoints
import com.pritelor.core.model.ServiceLocator
import com.selbero.azimov.ProgramStart
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Contact me: the contact request page, opened the way a session's contact card opens it, sends
 * the typed message for that session to the backend.
 */
@RunWith(RobolectricTestRunner::class)
class ContactMeJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun submitSendsTheMessage() {
        val start = ProgramStart.start()
        // The serial and category set on the Nav are what the page sends and remembers.
        ActionRouter.routeDefault(Nav("/contact_request").apply {
            originalSerial = "S-1"
            category = "session"
        })
        val page: Activity = ProgramStart.follow(ProgramStart.awaitNextStarted(start))
        page.findViewById<EditText>(Ids.text_box).setText("Please call me")
        page.findViewById<Button>(Ids.submit_button).performClick()
        val sent = EventBackend.get().part(LoginAndProxyEndpoints::class.java)
        ProgramStart.await { sent.contactRequests().takeIf { it.isNotEmpty() } }

        assertEquals(1, sent.contactRequests().size)
        // The sent request carries the session's serial under data.object_id.
        assertEquals("S-1", sent.contactRequests()[0].getJSONObject("data").getString("object_id"))
    }

    @Test
    fun eachSubmittedRequestIsRemembered() {
        val start = ProgramStart.start()
        for (serial in listOf("S-1", "S-2")) {
            ActionRouter.routeDefault(Nav("/contact_request").apply {
                originalSerial = serial
                category = "session"
            })
            val page: Activity = ProgramStart.follow(ProgramStart.awaitNextStarted(start))
            page.findViewById<EditText>(Ids.text_box).setText("Please call me")
            page.findViewById<Button>(Ids.submit_button).performClick()
            // Waits for the page to finish before the next one opens, so awaitNextStarted picks up
            // the new page; each remembered entry joins category and serial, e.g. "session" +
            // "S-1".
            ProgramStart.await { page.isFinishing.takeIf { it } }
        }

        // what the session's contact card reads to show a request as sent
        assertEquals(setOf("sessionS-1", "sessionS-2"), ServiceLocator().getSecondaryStore().getStringSet("contactRequests", null))
    }
}
