package app.matches

import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import recommendation.AccessibilityStringsImpl

/**
 * Matches: the matches screen (/recommendations), opened with no attendee signed in, shows the
 * empty state that asks to log in (the header action's logged-out state).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class MatchesJobTest {
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun signedOutAsksToLogIn() {
        val screen = ProgramStart.open("/recommendations")
        ProgramStart.idle()

        val texts = ProgramStart.visibleTexts(screen)
        val strings = AccessibilityStringsImpl()
        assertTrue(texts.toString(), texts.contains(strings.title))
        assertTrue(texts.toString(), texts.contains(strings.loggedOutDescription))
    }
}
