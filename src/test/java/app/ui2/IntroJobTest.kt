/*
 * Follows startup when the event database holds an intro page. The in-process backend publishes a
 * schedule with one intro row for the startup page, and the Loader activity is built. The activity
 * the Loader starts must be the intro activity, which is then built from that same intent and must
 * show the row's title. Unlike its sibling tests, this class sets no application in @Config and
 * calls ProgramStart.host() first.
 */
package app.ui2

import com.selbero.azimov.ProgramStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Intro: the Loader shows the intro pages of the event database before the main screen (its own JVM: the intro, once shown, stays with the app's state). */
@RunWith(RobolectricTestRunner::class)
class IntroJobTest {
    @After
    fun stop() = ProgramStart.stop()

    /** An intro page published with the event database shows at the start, before the main screen. */
    @Test
    fun intro_startupIntroShowsItsPage() {
        ProgramStart.host()
        ProgramStart.acceptTerms()
        val endpoints = backend.EventBackend.get().part(backend.DatabaseEndpoints::class.java)
        // The page value 'startup' ties the row to the startup intro. "desc" is quoted because
        // DESC is an SQL keyword.
        endpoints.publish(endpoints.schedule("devcon26_en"), arrayOf("INSERT INTO intro (serial, type, title, \"desc\", page, sort_order) " +
            "VALUES (1, 'plain', 'Welcome to DevCon', 'Find your sessions and rooms', 'startup', 1)"), false)
        val loader = Robolectric.buildActivity(com.selbero.azimov.Loader::class.java).setup().get()
        // The Loader starts its next activity asynchronously, and the !! fails the test if none is
        // started.
        val next = ProgramStart.awaitNextStarted(loader)!!
        assertEquals(com.pritelor.screen.intro.LoaderIntroActivity::class.java.name, next.component!!.className)
        // Building from the captured intent gives the intro activity whatever extras the Loader
        // put in that intent.
        val intro = Robolectric.buildActivity(com.pritelor.screen.intro.LoaderIntroActivity::class.java, next).setup().get()
        ProgramStart.fragment(intro, app.dialog.action.IntroFragment::class.java)
        ProgramStart.await { ProgramStart.visibleTexts(intro).takeIf { "Welcome to DevCon" in it } }
    }
}
