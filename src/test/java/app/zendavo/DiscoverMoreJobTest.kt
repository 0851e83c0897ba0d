/*
 * Starts the program and waits until the schedule component has its screen. Only then does it
 * route the recommendations link from the main activity. It then reads the fragment's view model
 * and waits for the container to leave its loading state. The order of these steps matters: a
 * container opened before the model loads stays loading, and the final wait would then never be
 * met.
 */
package app.zendavo

import app.schedule.ScheduleAppComponent
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.ProgramStart
import discover.ui.DiscoverMoreViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import recommendation.model.LoadState

/**
 * DiscoverMore: a discover container's "/discoverv2_more" link (DiscoverV2Route) opens DiscoverMoreFragment
 * on that one container; for a recommendations container it shows the sessions the backend
 * recommends, read from the event database. The recommendations reach the schedule component
 * (ScheduleAppComponent.screen) when the event's model has loaded (RecommendationAppLazyInit.onClear):
 * a container opened before that stays loading, as the discover screen's links come after it.
 */
@RunWith(RobolectricTestRunner::class)
class DiscoverMoreJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun containerLinkShowsTheRecommendedSessions() {
        val main = ProgramStart.start()
        // The block yields null until the component has a screen, so routing only begins once the
        // event's model has loaded.
        ProgramStart.await { ProductCore.getInstance().getComponent(ScheduleAppComponent::class.java).screen }
        // container_type chooses the recommendations source and details_display_type the session
        // rows. container_title is percent-encoded and arrives decoded in the title asserted
        // below.
        val activity = ProgramStart.route(
            "/discoverv2_more?container_type=recommendations&id=recommended&source=eventbase&obj_types=e&sub_type=e&details_display_type=session&container_title=Recommended%20for%20you",
            main,
        )
        val viewModel = ProgramStart.viewModel(activity, DiscoverMoreFragment::class.java, DiscoverMoreViewModel::class.java)

        // takeIf yields null while the container is Loading, so await returns the first settled
        // container. That may still be an error state, which the next asserts rule out.
        val container = ProgramStart.await { viewModel.uiState.value.container.takeIf { it.currentState != LoadState.Loading } }
        assertEquals("Recommended for you", container.title)
        assertEquals(LoadState.Data, container.currentState)
        assertTrue(container.sessions.isNotEmpty())
    }
}
