package app.ui2

import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The maps job of part 4: "/map" opens the venue map host, whose map (Google Play services', not their "missing"
 * notice) shows a marker for each venue of the event.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class MapsJobTest {
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun maps_venueMapShowsTheVenues() {
        val shown = ProgramStart.route("/map?title=Map", null)
        ProgramStart.fragment(shown, VenueHostFragment::class.java)
        ProgramStart.await { maps.MapRenderer.shownMarkers().map { it.title }.takeIf { "Main Hall" in it && "Expo Floor" in it } }
        assertTrue(ProgramStart.visibleTexts(shown).none { "Google Play services" in it })
    }
}
