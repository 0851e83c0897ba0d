package app.ui2

import android.view.View
import android.widget.TextView
import androidx.core.view.allViews
import androidx.fragment.app.FragmentActivity
import app.content.VenueCategory
import app.resources.ResourceIds2
import com.selbero.azimov.ProgramStart
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
}
