/*
 * Signs an attendee in, opens the privacy settings screen and finds the attendee list row by its
 * label, then unticks it. It waits for AttendeeSyncManager to report the opt-out and reads the
 * backend's profile to confirm it is hidden.
 */
package app.attendee

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.config2.AccessibilityStrings
import app.sync.AttendeeSyncManager
import app.ui2.PrivacySettingsFragment
import backend.EventBackend
import backend.DatabaseEndpoints
import com.selbero.azimov.ProgramStart
import com.selbero.azimov.view.CheckboxRowView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Attendee privacy: a signed-in attendee unticks the attendee list row of the privacy settings (/settings); the
 * profile is hidden on the backend and the attendee counts as opted out.
 */
@RunWith(RobolectricTestRunner::class)
class AttendeePrivacyJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun optingOutHidesTheProfile() {
        val main = ProgramStart.start()
        ProgramStart.logIn(main)
        val screen = ProgramStart.fragment(ProgramStart.route("/settings", main), PrivacySettingsFragment::class.java)
        // Polls until a CheckboxRowView containing a TextView with the opt-in label is laid out.
        val row = ProgramStart.await { all(screen.requireView()).filterIsInstance<CheckboxRowView>()
            .firstOrNull { row -> all(row).any { it is TextView && it.text.toString() == AccessibilityStrings.settingsAttendeeOptin() } } }
        // The row starts ticked, so the click below turns it off rather than on.
        assertTrue(row.isChecked)

        row.checkBox.performClick()
        ProgramStart.await { AttendeeSyncManager.getInstance().isAttendeeOptedOut.takeIf { it } }
        val user = AttendeeSyncManager.getInstance().userId.toString()
        // The backend's profile record for the signed-in user reads profile_visible "0".
        assertEquals("0", EventBackend.get().part(DatabaseEndpoints::class.java).profile(user).getJSONObject("data").getString("profile_visible"))
    }

    /**
     * Returns the view and all of its descendants depth-first, the view itself first; a non-group
     * adds only itself.
     */
    private fun all(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
}
