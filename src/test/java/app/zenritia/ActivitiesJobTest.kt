/*
 * Walks one attendee's journey through three screens, each routed from the one before. The
 * discover screen comes first, then the journey list, then one activity's details. The same
 * list_id, journey-1, joins the list link and the details link. The backend's endpoints are read
 * directly to see what the status change sent. The update interval must be zeroed after discover
 * loads and before the list opens, so the change is synced at once and not held back.
 */
package app.zenritia

import app.attendee.ActivityStatus
import app.content.CachePrefs
import app.discover.intent.DiscoverViewModel
import app.resources.Settings
import app.screenstate.ScreenState
import backend.EventBackend
import backend.DiscoverAndActivitiesEndpoints
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import discover.view.DiscoverFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import zenritia.DetailViewState
import zenritia.JourneyActivityDetailsViewModel
import zenritia.JourneyMoreViewModel

/**
 * Activities: the discover screen stores its journey section with the section's list; the section's
 * "/zalvanor_more" link (JourneyRoute) lists that journey's activities from the backend; completing
 * one there syncs its status to the backend, and the activity's own link (ActivityRoute,
 * "/attendee_journey_activity") shows it completed. A status goes out at once only when the journey's
 * status update interval has passed since the last sync (DefaultJourneyLocalSource.hasActivities):
 * the event here refreshes its discover data (and so its journey statuses) on every change.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class ActivitiesJobTest {
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun completedActivityIsSyncedAndShownCompleted() {
        // A null origin opens discover as the first screen.
        val discover = ProgramStart.route("/discoverv2_sequence?id=main", null)
        val sections = ProgramStart.viewModel(discover, DiscoverFragment::class.java, DiscoverViewModel::class.java)
        // Waits until discover reports Success with containers. Its journey section is then stored
        // before the list link needs it.
        ProgramStart.await { (sections.uiState.value as? ScreenState.Success)?.takeIf { it.containers.isNotEmpty() } }
        // A zero interval means the time since the last sync has always passed, so the status
        // change below goes straight to the backend.
        CachePrefs.getInstance().putInt(Settings.cacheKey("CONFIG_discover_screen_update_interval"), 0)

        // Opened from the discover activity. list_id names the journey that the backend serves
        // with three activities.
        val list = ProgramStart.route("/zalvanor_more?container_type=attendee_journey&id=journey&list_id=journey-1&container_title=Your%20journey", discover)
        val more = ProgramStart.viewModel(list, JourneyMoreFragment::class.java, JourneyMoreViewModel::class.java)
        // Waits for all three activities, not just the first answer. The count 3 is passed again
        // with the status change.
        val loaded = ProgramStart.await { more.state.value.takeIf { it.journey.journeyActivities.size == 3 } }
        assertEquals("Visit the expo hall", loaded.journey.journeyActivities.first().title)

        // Asks for COMPLETED with INCOMPLETE as the status it replaces. It also passes the loaded
        // state and the same count of 3 that the list showed.
        more.onIntent(JourneyMoreIntent.ChangeActivityStatusIntent("act-1", "Visit the expo hall", ActivityStatus.COMPLETED, ActivityStatus.INCOMPLETE, loaded, 3))
        val backend = EventBackend.get().part(DiscoverAndActivitiesEndpoints::class.java)
        // The block yields null until the backend holds any status for act-1, so the assert below
        // checks the value that was sent.
        ProgramStart.await { backend.status("act-1") }
        assertEquals("completed", backend.status("act-1"))

        // Uses the same activity id and list_id as the list. The details therefore read the
        // activity whose status was just changed.
        val details = ProgramStart.route("/attendee_journey_activity?id=act-1&list_id=journey-1", list)
        val detailsModel = ProgramStart.viewModel(details, JourneyActivityDetailsFragment::class.java, JourneyActivityDetailsViewModel::class.java)
        // Waits until the details reach their Data state, so the status compared below is the
        // loaded one.
        val shown = ProgramStart.await { detailsModel.detailsUiStateFlow.value.takeIf { it.detailViewState == DetailViewState.Data } }
        assertEquals(ActivityStatus.COMPLETED, shown.journeyActivity?.status)
    }
}
