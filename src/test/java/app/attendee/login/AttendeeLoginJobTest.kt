/*
 * Opens /login in two states: signed out, it checks that the screen's visible texts include the
 * instructions and the button label; signed in, it checks that the redirect query takes the user
 * to the schedule.
 */
package app.attendee.login

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.config2.AccessibilityStrings
import app.resources.StringIds
import com.pritelor.library.feature.schedule.view.ScheduleFragment
import com.selbero.azimov.ProgramStart
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Attendee login prompt: the /login screen, opened with no attendee signed in, shows the login
 * instructions and the login button; opened signed in, it goes on to its redirect.
 */
@RunWith(RobolectricTestRunner::class)
class AttendeeLoginJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun signedOutShowsTheLoginInstructions() {
        val screen = ProgramStart.open("/login")
        // Idles the main looper so the screen has bound its texts before they are read.
        ProgramStart.idle()

        val texts = ProgramStart.visibleTexts(screen)
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The list of texts is the failure message, so a failing run shows what the screen
        // actually held.
        assertTrue(texts.toString(), texts.contains(AccessibilityStrings.loginInfoInstructions()))
        assertTrue(texts.toString(), texts.contains(context.getString(StringIds.loginButtonText)))
    }

    @Test
    fun signedInTheLoginGoesOnToItsRedirect() {
        val main = ProgramStart.start()
        ProgramStart.signIn("8")
        // The redirect is URL-encoded /schedulev2; the fragment call then requires a
        // ScheduleFragment in the screen shown.
        val shown = ProgramStart.route("/login?redirect=%2Fschedulev2", main)
        ProgramStart.fragment(shown, ScheduleFragment::class.java)
    }
}
