package app.ui2

import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.core.view.allViews
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.content.VenueCategory
import app.resources.ResourceIds2
import com.selbero.azimov.ProgramStart
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The venue filter (the map's end drawer) and a venue's app-install row, from the program's start.
 */
@RunWith(RobolectricTestRunner::class)
class DialogsJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    private fun tap(root: View, text: String) {
        val view = ProgramStart.await { root.allViews.firstOrNull { it is TextView && it.text.toString() == text } }
        generateSequence(view) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
    }

    /** The event's venue categories are listed; a tapped one is kept for the map, and reset clears the choice. */
    @Test
    fun venueFilter_tappedCategoryIsKeptAndResetClearsIt() {
        val activity = ProgramStart.start() as FragmentActivity
        val filter = VenueFilterFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, filter).commitNow()
        tap(filter.requireView(), "Rooms")
        assertEquals(setOf(1L), VenueCategory.getSelectedCategoryIds(activity))
        filter.requireView().findViewById<View>(ResourceIds2.resetButton).performClick()
        assertEquals(emptySet<Long>(), VenueCategory.getSelectedCategoryIds(activity))
    }

    /** A venue's app row (the event's details_display) names the app; tapped, it opens the app's store page (not installed). */
    @Test
    fun appInstall_tappedRowOpensTheStorePage() {
        val activity = ProgramStart.route("/venue/1", null)
        tap(activity.window.decorView, "Venue guide")
        val store = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals("market://details?id=org.example.guide", store.dataString)
    }
}
