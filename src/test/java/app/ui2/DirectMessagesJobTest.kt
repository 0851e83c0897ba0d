package app.ui2

import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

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
        val other = backend.EventBackend.get()
        other.sessions["token-2"] = "2"
        fun syncAsAttendee2(messages: org.json.JSONArray) = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder()
            .url(other.baseUrl() + "v1/message/sync").header("X-EB-Attendee-Auth", "Bearer token-2")
            .post(org.json.JSONObject().put("messages", messages.toString()).toString().toRequestBody("application/json".toMediaType()))
            .build()).execute().use { org.json.JSONObject(it.body!!.string()).getJSONArray("messages") }
        syncAsAttendee2(org.json.JSONArray().put(org.json.JSONObject().put("recipient_id", 1).put("message", "Hi Ada")
            .put("timestamp", "2026-12-01T09:00:00Z").put("uuid", "dm-from-2")))

        val thread = ProgramStart.route("/messages?serial=2", main)
        val chat = shown(thread, DirectMessageListFragment::class.java).requireView()
        chat.findViewById<android.widget.EditText>(app.resources.ViewIds.messageInput).setText("Hello Dana")
        chat.findViewById<android.view.View>(app.resources.ViewIds.sendButton).performClick()
        ProgramStart.await { syncAsAttendee2(org.json.JSONArray()).toString().takeIf { "Hello Dana" in it } }
        ProgramStart.await { ProgramStart.visibleTexts(thread).takeIf { it.containsAll(listOf("Hi Ada", "Hello Dana")) } }
    }
}
