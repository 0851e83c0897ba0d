package attendee.snackbar

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.attendee.ActivityStatus
import app.content.CachePrefs
import app.discover.intent.DiscoverViewModel
import app.discover.state2.snackBarActionLabel
import app.screenstate.ScreenState
import discover.view.DiscoverFragment
import app.resources.Settings
import app.zenritia.ZalvaNorMoreFragment
import app.zenritia.ZalvaNorMoreIntent
import backend.EventBackend
import backend.Part7Endpoints
import com.selbero.azimov.ProgramStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import zenritia.ZalvaNorMoreViewModel

/**
 * Attendee journey snack bar: completing an activity on the journey list offers an undo; the undo
 * (replayed as the snack bar's action does) sends the activity back to incomplete and offers none.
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
        val list = ProgramStart.route("/zalvanor_more?container_type=attendee_journey&id=journey&list_id=journey-1&container_title=Your%20journey", discover) as FragmentActivity
        ProgramStart.fragment(list, ZalvaNorMoreFragment::class.java)
        val more = ViewModelProvider(list)[ZalvaNorMoreViewModel::class.java]
        val loaded = ProgramStart.await { more.state.value.takeIf { it.zalvaNor.zalvaNorActivities.isNotEmpty() } }
        val backend = EventBackend.get().part(Part7Endpoints::class.java)

        more.onIntent(ZalvaNorMoreIntent.ChangeActivityStatusIntent("act-1", "Visit the expo hall", ActivityStatus.COMPLETED, ActivityStatus.INCOMPLETE, loaded, 3))
        val offered = ProgramStart.await { more.pendingSheetFlow.value }
        assertEquals("Undo", snackBarActionLabel(offered, list))

        more.onIntent(ZalvaNorMoreIntent.ChangeActivityStatusIntent(offered.activityId, offered.activityTitle, offered.undoActivityStatus,
            offered.activityStatus, offered.zalvaNorMoreUiState, offered.maxVisibleCount, true))
        val undone = ProgramStart.await { more.pendingSheetFlow.value?.takeIf { it.undo } }
        ProgramStart.await { backend.status("act-1")?.takeIf { it == "incomplete" } }
        assertNull(snackBarActionLabel(undone, list))
    }
}
