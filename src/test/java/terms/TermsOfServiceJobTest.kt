/*
 * Starts the program on a fresh install and checks the terms gate. The first screen must be a
 * NavActivity. Agreeing clears the need for acceptance and lets a later start publish app
 * shortcuts. Disagreeing keeps that need and finishes the activity. needsAcceptance is read from a
 * use case that the terms module creates anew on each call.
 */
package terms

import android.content.pm.ShortcutManager
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.resources.ResourceIds2
import com.pritelor.core.activity.NavActivity
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Terms of service gate: on a fresh install the launcher hands over to the terms screen; agreeing
 * records the acceptance (the deferred loaders may start), disagreeing revokes it and closes the app.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class TermsOfServiceJobTest {

    @After
    fun stop() = ProgramStart.stop()

    private fun termsScreen(): FragmentActivity {
        val shown = ProgramStart.start()
        // A NavActivity as the first screen means the launcher passed control to the terms screen.
        assertTrue("terms come first, shown: $shown", shown is NavActivity)
        return shown as FragmentActivity
    }

    /**
     * A new use case on each call, so needsAcceptance reflects what the last click stored.
     */
    private fun useCase() = ProductCore.getInstance().getModule(TermsOfServiceScreen::class.java).createTosUseCase()

    @Test
    fun agreeRecordsTheAcceptanceAndStartsTheDeferredLoaders() {
        val activity = termsScreen()
        activity.findViewById<View>(ResourceIds2.tos_terms_button_agree).performClick()
        ProgramStart.idle()
        // After agreeing, acceptance is no longer needed.
        assertFalse(useCase().needsAcceptance())
        // the launcher, shown again (this host resumes no activity left behind), passes the gate and starts the deferred
        // loaders: AppInitializer publishes the event database's app shortcuts
        val shortcuts = activity.getSystemService(ShortcutManager::class.java)
        // No shortcuts before the second start shows that they come from the deferred loaders, not
        // from the click itself.
        assertTrue(shortcuts.dynamicShortcuts.isEmpty())
        ProgramStart.start()
        // Waits until a dynamic shortcut labelled Schedule appears.
        ProgramStart.await { shortcuts.dynamicShortcuts.firstOrNull { it.shortLabel == "Schedule" } }
    }

    @Test
    fun disagreeKeepsTheGateAndClosesTheApp() {
        val activity = termsScreen()
        activity.findViewById<View>(ResourceIds2.tos_terms_button_disagree).performClick()
        ProgramStart.idle()
        // After disagreeing, acceptance is still needed.
        assertTrue(useCase().needsAcceptance())
        // isFinishing shows the activity was asked to close.
        assertTrue(activity.isFinishing)
    }
}
