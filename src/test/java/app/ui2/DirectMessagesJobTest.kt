/*
 * Drives the direct-message screens end to end against the in-process event backend. The signed-in
 * attendee acts through the app's screens, and attendee 2 acts by posting straight to the
 * backend's sync endpoint through syncAsAttendee2. Each test follows ProgramStart's order: accept
 * terms, start, log in, then route to a screen. stop() after each test shuts the program down.
 * Checks go through ProgramStart.await, whose blocks return null until their condition holds,
 * because sync and rendering finish asynchronously.
 */
package app.ui2

import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Attendee 2's message sync from its own device (its session): sends the messages, answers attendee 2's messages. */
internal fun syncAsAttendee2(messages: org.json.JSONArray): org.json.JSONArray {
    // Maps the token token-2 to attendee 2 in the shared backend's session table. The Bearer
    // header below presents that token, so the call is made as that attendee.
    val other = backend.EventBackend.get()
    other.sessions["token-2"] = "2"
    // The outgoing array goes as a JSON string inside the body's "messages" field, not as a nested
    // array. The reply's "messages" array is returned, so an empty input array reads attendee 2's
    // messages without sending any.
    return okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder()
        .url(other.baseUrl() + "v1/message/sync").header("X-EB-Attendee-Auth", "Bearer token-2")
        .post(org.json.JSONObject().put("messages", messages.toString()).toString().toRequestBody("application/json".toMediaType()))
        .build()).execute().use { org.json.JSONObject(it.body!!.string()).getJSONArray("messages") }
}

/**
 * Direct messages of an attendee signed in through the program's login, in a JVM of its own: the program's authenticated client (EbApiRequest's, a static) keeps the sign-in of the
 * first test of its JVM.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class DirectMessagesJobTest {
    @After
    fun stop() = ProgramStart.stop()

    private fun <T : androidx.fragment.app.Fragment> shown(activity: android.app.Activity, type: Class<T>): T = ProgramStart.fragment(activity, type)

    /**
     * A direct message typed on /messages (the thread with attendee 2) reaches the backend (v1/message/sync), and
     * what attendee 2 wrote from its device (its own sync, with its session) comes back into the thread.
     */
    @Test
    fun peopleAndMessages_directMessagesGoBothWays() {
        ProgramStart.acceptTerms()
        val main = ProgramStart.start()
        ProgramStart.logIn(main)
        // Seeds the conversation before the thread opens: one message from attendee 2 to recipient
        // 1, with its own uuid, so it is already on the backend when /messages loads.
        syncAsAttendee2(org.json.JSONArray().put(org.json.JSONObject().put("recipient_id", 1).put("message", "Hi Ada")
            .put("timestamp", "2026-12-01T09:00:00Z").put("uuid", "dm-from-2")))

        val thread = ProgramStart.route("/messages?serial=2", main)
        val chat = shown(thread, DirectMessageListFragment::class.java).requireView()
        chat.findViewById<android.widget.EditText>(app.resources.ViewIds.messageInput).setText("Hello Dana")
        chat.findViewById<android.view.View>(app.resources.ViewIds.sendButton).performClick()
        // Reading through attendee 2's own sync shows that the typed text reached the backend and
        // is not only in the local list. The sync is repeated until its reply contains the text.
        ProgramStart.await { syncAsAttendee2(org.json.JSONArray()).toString().takeIf { "Hello Dana" in it } }
        // Both directions must show together in the same thread: the seeded incoming message and
        // the typed outgoing one.
        ProgramStart.await { ProgramStart.visibleTexts(thread).takeIf { it.containsAll(listOf("Hi Ada", "Hello Dana")) } }
    }

    /**
     * An attendee tapped on /attendees opens its details with the direct message prompt in the page's bottom bar; the
     * prompt opens the thread with that attendee.
     */
    @Test
    fun peopleAndMessages_attendeeDetailPromptStartsADirectMessage() {
        ProgramStart.acceptTerms()
        val main = ProgramStart.start()
        ProgramStart.logIn(main)
        val list = ProgramStart.route("/attendees", main)
        shown(list, TabbedAttendeeFragment::class.java)
        val detail = tap(list, "Dana Smith")
        val bar = shown(detail, DetailsViewFragment::class.java).bottomBar
        val prompt = detail.getString(app.resources.StringIds.directMessagePromptTitle)
        // The prompt is looked for only under the details' bottom bar, so a view with the same
        // text elsewhere cannot take the tap. The opened thread's navigation serial "2" shows that
        // it is the thread with the tapped attendee.
        assertEquals("2", shown(tap(detail, prompt, bar), DirectMessageListFragment::class.java).navigation.serial)
    }

    /** Taps the row (under the view) that shows the text, once it shows; returns the activity shown after the tap. */
    private fun tap(activity: android.app.Activity, text: String, under: android.view.View = activity.window.decorView): android.app.Activity {
        // Flattens the view tree depth-first, parent before children, so firstOrNull picks the
        // first match in layout order.
        fun all(v: android.view.View): List<android.view.View> = listOf(v) + ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        val row = ProgramStart.await { all(under).firstOrNull { it is android.widget.TextView && it.isShown && it.text.toString() == text } }
        // The matched TextView need not be the clickable view, so the walk climbs parents to the
        // first one with a click listener. first() throws if no ancestor has one.
        generateSequence(row) { it.parent as? android.view.View }.first { it.hasOnClickListeners() }.performClick()
        // Follows and returns the activity the tap started. If none was started, the current
        // activity is returned, because the block never yields null.
        return ProgramStart.await { org.robolectric.Shadows.shadowOf(activity).nextStartedActivity?.let { ProgramStart.follow(it) } ?: activity }
    }
}
