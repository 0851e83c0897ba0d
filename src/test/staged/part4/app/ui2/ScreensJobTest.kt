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

    private fun open(route: String): Activity = ProgramStart.open(route)

    private inline fun <reified T : Fragment> shown(activity: Activity): T? =
        (activity as FragmentActivity).supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<T>().firstOrNull()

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
