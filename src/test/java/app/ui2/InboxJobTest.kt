/*
 * Checks that an inbox already on screen picks up a new message. The test first waits for the
 * empty-state text. It then writes attendee 2's message to the backend with syncAsAttendee2, which
 * is defined alongside DirectMessagesJobTest in this package. Finally it delivers a push carrying
 * a /messages deeplink through the push manager and waits for the message to appear.
 */
package app.ui2

import android.os.Bundle
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import com.urbanairship.UAirship
import com.urbanairship.push.PushMessage
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The inbox of an attendee signed in through the program's login (in a JVM of its own, as DirectMessagesJobTest):
 * a direct message received while /inbox shows (its push syncs the messages) is listed there.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class InboxJobTest {
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun peopleAndMessages_messageReceivedWhileTheInboxShowsIsListed() {
        ProgramStart.acceptTerms()
        val main = ProgramStart.start()
        ProgramStart.logIn(main)
        val inbox = ProgramStart.route("/inbox?title=Inbox", main)
        ProgramStart.fragment(inbox, MessageThreadListFragment::class.java)
        val empty = app.config2.AccessibilityStrings.attendeeDirectMessageEmpty()
        // Waiting for the empty text first shows that the list had loaded before the message
        // existed, so the later row comes from a refresh and not from the first load.
        ProgramStart.await { ProgramStart.visibleTexts(inbox).takeIf { empty in it } }

        // attendee 2 writes from its device; its push reaches this one
        syncAsAttendee2(org.json.JSONArray().put(org.json.JSONObject().put("recipient_id", 1).put("message", "Hi Ada")
            .put("timestamp", "2026-12-01T09:00:00Z").put("uuid", "dm-from-2")))
        // The push carries only a deeplink extra, and delivering it is the only step between the
        // backend write and the check below.
        UAirship.shared().getPushManager().deliverPush(PushMessage(Bundle().apply { putString("deeplink", "/messages") }))

        // Matched by substring, so a row showing the message inside a longer text still counts.
        ProgramStart.await { ProgramStart.visibleTexts(inbox).takeIf { texts -> texts.any { "Hi Ada" in it } } }
    }
}
