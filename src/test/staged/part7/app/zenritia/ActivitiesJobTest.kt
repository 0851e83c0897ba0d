package app.zenritia

import androidx.lifecycle.ViewModelProvider
import app.attendee.ActivityStatus
import backend.EventBackend
import backend.Part7Endpoints
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import discover.view.ProgramScreens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import zenritia.DetailViewState
import zenritia.ZalvaNorActivityDetailsViewModel
import zenritia.ZalvaNorMoreViewModel

/**
 * Activities: the journey section's "/zalvanor_more" link (ZalvaNorRoute) lists the journey's
 * activities from the backend; completing one there syncs its status to the backend, and the
 * activity's own link (ActivityRoute, "/attendee_journey_activity") shows it completed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class ActivitiesJobTest {
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun completedActivityIsSyncedAndShownCompleted() {
        val list = ProgramScreens.open("/zalvanor_more?container_type=attendee_journey&id=journey&list_id=journey-1&container_title=Your%20journey")
        ProgramScreens.fragment<ZalvaNorMoreFragment>(list)
        val more = ViewModelProvider(list)[ZalvaNorMoreViewModel::class.java]
        val loaded = ProgramScreens.await { more.state.value.takeIf { it.zalvaNor.zalvaNorActivities.size == 3 } }
        assertEquals("Visit the expo hall", loaded.zalvaNor.zalvaNorActivities.first().title)

        more.onIntent(ZalvaNorMoreIntent.ChangeActivityStatusIntent("act-1", "Visit the expo hall", ActivityStatus.COMPLETED, ActivityStatus.INCOMPLETE, loaded, 3))
        val backend = EventBackend.get().part(Part7Endpoints::class.java)
        ProgramScreens.await { backend.status("act-1") }
        assertEquals("completed", backend.status("act-1"))

        val details = ProgramScreens.open("/attendee_journey_activity?id=act-1&list_id=journey-1", list)
        ProgramScreens.fragment<ZalvaNorActivityDetailsFragment>(details)
        val detailsModel = ViewModelProvider(details)[ZalvaNorActivityDetailsViewModel::class.java]
        val shown = ProgramScreens.await { detailsModel.detailsUiStateFlow.value.takeIf { it.detailViewState == DetailViewState.Data } }
        assertEquals(ActivityStatus.COMPLETED, shown.zalvaNorActivity?.status)
    }
}
