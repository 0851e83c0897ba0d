/*
 * Drives the journey list's Compose screen without a device that draws. tap and node find text
 * through frame, and frame advances the main looper and lays the screen out each time it runs.
 * Because of that, every await that calls node or frame also moves the app's clock forward. The
 * last wait depends on this: the repository only sends a status after a quiet spell. The test
 * never asserts the interim "completed" state, only that "incomplete" is what the backend finally
 * holds.
 */
package attendee.snackbar

import android.app.Activity
import android.os.Looper
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.core.view.allViews
import app.content.CachePrefs
import app.discover.intent.DiscoverViewModel
import app.screenstate.ScreenState
import discover.view.DiscoverFragment
import app.resources.Settings
import app.zenritia.JourneyMoreFragment
import backend.EventBackend
import backend.DiscoverAndActivitiesEndpoints
import com.selbero.azimov.ProgramStart
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Attendee journey snack bar: completing an activity with its status button on the journey list
 * shows the snack bar with an undo; the undo sends the activity back to incomplete.
 */
@RunWith(RobolectricTestRunner::class)
class JourneySnackBarJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun completionOffersUndoThatRevertsIt() {
        // The journey section of the discover screen links to the journey's list.
        val discover = ProgramStart.route("/discoverv2_sequence?id=main", null)
        val sections = ProgramStart.viewModel(discover, DiscoverFragment::class.java, DiscoverViewModel::class.java)
        ProgramStart.await { (sections.uiState.value as? ScreenState.Success)?.takeIf { it.containers.isNotEmpty() } }
        // The event refreshes the journey every time (no status update interval): a status change is synced at once.
        CachePrefs.getInstance().putInt(Settings.cacheKey("CONFIG_discover_screen_update_interval"), 0)
        val list = ProgramStart.route("/zalvanor_more?container_type=attendee_journey&id=journey&list_id=journey-1&container_title=Your%20journey", discover)
        // Gets the list's fragment before any tap, so the Compose screen exists when tap first
        // looks for its nodes.
        ProgramStart.fragment(list, JourneyMoreFragment::class.java)
        val backend = EventBackend.get().part(DiscoverAndActivitiesEndpoints::class.java)

        // The status goes out once left alone for a while (DefaultJourneyRepository), so the undo's is the one sent.
        tap(list, "Complete")
        // The snack bar's text shows that the completion was taken, and only then is its Undo
        // looked for.
        ProgramStart.await { node(list, "Marked as complete") }
        tap(list, "Undo")
        // frame is called only for its side effect: each pass advances the clock by 100 ms, so the
        // delayed send can run. Only "incomplete" ends the wait. A "completed" the backend held
        // before the undo would not end it.
        ProgramStart.await { frame(list).let { backend.status("act-1")?.takeIf { it == "incomplete" } } }
    }

    /** Taps the first Compose node with that text (the first activity's button) once the screen shows it. */
    private fun tap(screen: Activity, text: String) {
        // The merged tree puts a button's text on its clickable node, so the matched node carries
        // OnClick. The !! throws if it has no click action.
        ProgramStart.await { node(screen, text) }.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /**
     * Nodes without a Text property give null and never match. A node with several text values
     * matches only their joined form, such as "a, b".
     */
    private fun node(screen: Activity, text: String) =
        frame(screen).firstOrNull { it.config.getOrElseNullable(SemanticsProperties.Text) { null }?.joinToString() == text }

    /**
     * The screen's Compose nodes after a frame's time. A device lays Compose out as it draws a frame; this host draws
     * none, so they are laid out here, as a frame would.
     */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun frame(screen: Activity): List<SemanticsNode> {
        // Runs every main-looper task due within the next 100 ms of clock time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Compose roots are the views in the window that implement ViewRootForTest. There can be
        // more than one, and all are searched.
        val roots = screen.window.decorView.allViews.filterIsInstance<ViewRootForTest>().toList()
        // Without measuring and laying out, the semantics would still show the composition from
        // before the last tasks ran.
        roots.forEach { it.measureAndLayoutForTest() }
        // Passing true asks for the merged tree, so a button's text and its click action appear on
        // one node.
        return roots.flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }
    }
}
