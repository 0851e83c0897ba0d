/*
 * Accepts the terms, starts the program, logs in and routes to the wall. For each text it taps the
 * wall's button, follows the compose activity, types the text, clicks the send menu item, and
 * waits for the compose screen to finish and the text to appear. The backend's posts are then
 * compared in send order. ProgramStart.stop runs after the test.
 */
package app.ui2

import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The attendee stream (the wall) of an attendee signed in through the program's login, in a JVM of its own: the program's authenticated client (EbApiRequest's, a static) keeps the sign-in of the
 * first test of its JVM.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class AttendeeStreamJobTest {
    @After
    fun stop() = ProgramStart.stop()

    /**
     * Looks up the shown fragment of the given type on an activity.
     */
    private fun <T : androidx.fragment.app.Fragment> shown(activity: android.app.Activity, type: Class<T>): T = ProgramStart.fragment(activity, type)

    /**
     * The signed-in attendee's wall (/psn): its button opens /psn_post, whose "Post" sends the text and closes the
     * compose screen; a second post sends only its own text; the wall lists both posts from the backend.
     */
    @Test
    fun peopleAndMessages_postsOnTheWallAreListed() {
        ProgramStart.acceptTerms()
        val main = ProgramStart.start()
        ProgramStart.logIn(main)
        val wall = ProgramStart.route("/psn?title=Wall", main)
        // The list order is the send order, which the final check against the backend's posts
        // relies on.
        for (text in listOf("Hello #wall", "Second post")) {
            // the button takes taps once the wall has the attendee database
            val fab = shown(wall, AttendeeStreamFragment::class.java).requireView().findViewById<android.view.View>(app.resources.ResourceIds2.fab)
            // Clicks the button only once it has a click listener.
            ProgramStart.await { fab.takeIf { it.hasOnClickListeners() } }.performClick()
            // The activity that the tap started on top of the wall is followed, giving the compose
            // screen.
            val compose = ProgramStart.follow(ProgramStart.awaitNextStarted(wall))
            shown(compose, MessagePostFragment::class.java).requireView()
                .findViewById<android.widget.EditText>(app.resources.ResourceIds2.messageInput).setText(text)
            // Robolectric's shadow clicks the send action in the compose activity's options menu.
            shadowOf(compose).clickMenuItem(app.resources.ResourceIds2.sendAction)
            ProgramStart.await { compose.isFinishing.takeIf { it } }
            ProgramStart.await { ProgramStart.visibleTexts(wall).takeIf { text in it } }
        }
        val posts = backend.EventBackend.get().part(backend.MessagingEndpoints::class.java).posts()
        // The backend keeps the posts in send order, and the second holds only its own text.
        assertEquals(listOf("Hello #wall", "Second post"), posts.map { it.getString("message") })
    }
}
