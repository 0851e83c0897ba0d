/*
 * Routes to /map and /venue/1 with no parent activity, taps views by their exact text, and drives
 * the end drawer open by hand. It then reads the stored category choice from VenueCategory and the
 * shown markers from MapRenderer.
 */
package app.ui2

import android.app.Application
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.view.allViews
import androidx.drawerlayout.widget.DrawerLayout
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import app.content.VenueCategory
import app.resources.R
import app.resources.ResourceIds2
import com.selbero.azimov.ProgramStart
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The venue filter (the end drawer of the map's screen) and a venue's app-install row, from the program's start.
 */
@RunWith(RobolectricTestRunner::class)
class DialogsJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    /**
     * Waits for a TextView with exactly this text, then walks up from it to the first view with a
     * click listener and clicks that; first throws NoSuchElementException if no view in the chain
     * is clickable.
     */
    private fun tap(root: View, text: String) {
        val view = ProgramStart.await { root.allViews.firstOrNull { it is TextView && it.text.toString() == text } }
        generateSequence(view) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
    }

    /**
     * The map's "Venue filter" action (upper case, as the event's settings have it) opens the end drawer with the event's venue categories; a tapped one leaves the
     * markers of its venues on the map, a second tap takes it and its venues' markers off again, and reset clears the choice.
     */
    @Test
    fun venueFilter_mapActionOpensItAndATappedCategoryFiltersTheMarkersUntilTappedAgain() {
        // the user taps: the windows are in touch mode (else the list selects a row for the keys, and marks its checkbox)
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        // Routed with no parent activity.
        val activity = ProgramStart.route("/map?title=Map", null)
        ProgramStart.fragment(activity, VenueHostFragment::class.java)
        // All three venues have markers before any filter is chosen.
        ProgramStart.await { markers().takeIf { it.size == 3 } }
        tap(activity.window.decorView, "VENUE FILTER")
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // the frames that a device draws slide the drawer open (computeScroll)
        ProgramStart.await { drawer.computeScroll(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); drawer.isDrawerOpen(Gravity.END).takeIf { it } }
        val filter = ProgramStart.fragment(activity, VenueFilterFragment::class.java).requireView()
        tap(filter, "Rooms")
        // Rooms is stored as category id 1, and only Room A's marker remains.
        assertEquals(setOf(1L), VenueCategory.getSelectedCategoryIds(activity))
        ProgramStart.await { markers().takeIf { it == listOf("Room A") } }
        // Tapping Halls adds id 2, and tapping Rooms a second time removes id 1, which leaves {2}.
        tap(filter, "Halls")
        tap(filter, "Rooms")
        assertEquals(setOf(2L), VenueCategory.getSelectedCategoryIds(activity))
        // Only the two hall venues keep their markers.
        ProgramStart.await { markers().takeIf { it.toSet() == setOf("Expo Floor", "Main Hall") } }
        filter.findViewById<View>(ResourceIds2.resetButton).performClick()
        // Reset leaves an empty stored choice.
        assertEquals(emptySet<Long>(), VenueCategory.getSelectedCategoryIds(activity))
    }

    /**
     * The titles of the markers MapRenderer currently shows.
     */
    private fun markers() = maps.MapRenderer.shownMarkers().map { it.title }

    /** A venue's app row (the event's details_display) names the app; tapped, it opens the app's store page (not installed). */
    @Test
    fun appInstall_tappedRowOpensTheStorePage() {
        val activity = ProgramStart.route("/venue/1", null)
        tap(activity.window.decorView, "Venue guide")
        // Robolectric's shadow of the application records started activities; nextStartedActivity
        // returns the next one, whose data is the store page's market URI.
        val store = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals("market://details?id=org.example.guide", store.dataString)
    }
}
