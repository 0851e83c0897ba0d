package search

import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import discover.view.ProgramScreens
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Search: the "/search" route (SearchTabFactory in Nav) opens SearchFragment; a query runs on the
 * shown tab over the event database and lists the sessions it finds, and an empty query clears
 * the list again (SearchFragment blanks a query shorter than the minimum length).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class SearchJobTest {
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun queryListsTheSessionsItFindsAndAnEmptyQueryClearsThem() {
        val activity = ProgramScreens.open("/search")
        val search = ProgramScreens.fragment<SearchFragment>(activity)

        search.onQueryTextSubmit("Data")
        // a session of the backend's seed event
        ProgramScreens.await { ProgramStart.visibleTexts(activity).takeIf { "Data on Devices" in it } }

        search.onQueryTextSubmit("")
        ProgramScreens.await { ProgramStart.visibleTexts(activity).takeIf { "Data on Devices" !in it } }
        assertFalse("Data on Devices" in ProgramStart.visibleTexts(activity))
    }
}
