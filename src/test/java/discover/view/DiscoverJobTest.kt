/*
 * Opens the discover sequence "main" through ProgramStart.route(), behind accepted terms, and
 * reads DiscoverFragment's state from the activity's DiscoverViewModel rather than from its views.
 */
package discover.view

import app.discover.intent.DiscoverViewModel
import app.screenstate.ScreenState
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Discover: the "/discoverv2_sequence?id=" link (app.screens2.AppComponent, a Screen of
 * ScheduleFeatureModule) opens DiscoverFragment, which loads that discover sequence from the
 * backend through the discover use cases and shows its containers.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class DiscoverJobTest {
    /**
     * Stops the event backend that route() started, also after a failed test.
     */
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun sequenceLinkShowsTheSequenceContainers() {
        val activity = ProgramStart.route("/discoverv2_sequence?id=main", null)
        val viewModel = ProgramStart.viewModel(activity, DiscoverFragment::class.java, DiscoverViewModel::class.java)

        // the seed's sequence "main": a welcome container first, then the session and journey ones
        val shown = ProgramStart.await { (viewModel.uiState.value as? ScreenState.Success)?.takeIf { it.containers.isNotEmpty() } }
        assertEquals("Discover", shown.name)
        assertTrue(shown.hasWelcomeContainer)
        assertTrue(shown.containers.any { it.id == "welcome" })
    }
}
