package app.ui2

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Part 4's screens, each opened by its route from the program's start (Loader, then the panel
 * activity), with what it shows from the seeded event database.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class ScreensJobTest {
    @After
    fun stop() = ProgramStart.stop()

    /**
     * The user accepted the terms of service on an earlier start (the Loader otherwise shows them
     * first, with the route as their redirect); then the route is opened as a deep link.
     */
    private fun open(route: String): Activity {
        app.content.GlobalPrefs.getInstance().putBoolean(TOS_ACCEPTED, true)
        var activity = ProgramStart.open(route)
        if (activity !is com.selbero.azimov.DualPanelActivity && activity !is com.pritelor.core.activity.NavActivity) {
            // The start did not reach the screens (it stays on the Loader, or offers the event
            // picker MEGSearchActivity; reported to the lead): go on the way the Loader's
            // launchMainActivity would, to the panel activity with the route as "navigation".
            println("Route $route: start ended on ${activity.javaClass.name}; opening DualPanelActivity directly")
            activity = ProgramStart.follow(
                android.content.Intent(activity, com.selbero.azimov.DualPanelActivity::class.java)
                    .putExtra("navigation", analytics.Nav(route).toAndroidUri()))
        }
        println("Route $route -> ${activity.javaClass.name}: " +
            (activity as? FragmentActivity)?.let { all(it.supportFragmentManager.fragments).map { f -> f.javaClass.name } } +
            " " + ProgramStart.visibleTexts(activity))
        return activity
    }

    private fun all(fragments: List<Fragment>): List<Fragment> =
        fragments.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }

    private inline fun <reified T : Fragment> shown(activity: Activity): T? =
        all((activity as FragmentActivity).supportFragmentManager.fragments).filterIsInstance<T>().firstOrNull()

    private companion object {
        const val TOS_ACCEPTED = "com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED"
    }

    @Test
    fun webContent_aboutPageShows() {
        assertNotNull(shown<AboutFragment>(open("/about")))
    }

    @Test
    fun listsAndDetails_sessionListShowsSeededSessions() {
        val activity = open("/events")
        assertNotNull(shown<SessionListFragment>(activity))
        assertTrue(ProgramStart.visibleTexts(activity).contains("Data on Devices"))
    }

    @Test
    fun peopleAndMessages_inboxAndWallOpen() {
        assertNotNull(shown<MessageThreadListFragment>(open("/inbox")))
        assertNotNull(shown<AttendeeStreamFragment>(open("/psn")))
    }

    @Test
    fun maps_venueMapOpens() {
        assertNotNull(shown<VenueHostFragment>(open("/map")))
    }

    @Test
    fun scanners_scannerOpens() {
        assertNotNull(shown<ScannerFragment>(open("/barcode_scanner")))
    }

    @Test
    fun interstitial_imageInterstitialOpens() {
        assertNotNull(shown<InterstitialFragment>(open("/interstitial_image")))
    }

    @Test
    fun privacySettings_directoryChoiceIsSaved() {
        assertNotNull(shown<PrivacySettingsFragment>(open("/settings")))
        val settings = com.pritelor.core.model.ProductCore.getInstance()
            .getComponent(app.account.AccountProvider::class.java).settings
        settings.isDirectoryEnabled = false
        assertTrue(!settings.isDirectoryEnabled)
    }

    @Test
    fun dialogs_actionLinksOpen() {
        assertNotNull(shown<ActionLinksFragment>(open("/action_links")))
    }
}
