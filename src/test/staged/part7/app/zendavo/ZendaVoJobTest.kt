package app.zendavo

import androidx.lifecycle.ViewModelProvider
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import discover.ui.ZendaVoViewModel
import discover.view.ProgramScreens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import recommendation.model.LoadState

/**
 * ZendaVo: a discover container's "/discoverv2_more" link (DiscoverV2Route) opens ZendaVoFragment
 * on that one container; for a recommendations container it shows the sessions the backend
 * recommends, read from the event database.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class ZendaVoJobTest {
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun containerLinkShowsTheRecommendedSessions() {
        val activity = ProgramScreens.open(
            "/discoverv2_more?container_type=recommendations&id=recommended&source=eventbase&obj_types=e&container_title=Recommended%20for%20you"
        )
        ProgramScreens.fragment<ZendaVoFragment>(activity)
        val viewModel = ViewModelProvider(activity)[ZendaVoViewModel::class.java]

        val container = ProgramScreens.await { viewModel.uiState.value.container.takeIf { it.currentState != LoadState.Loading } }
        assertEquals("Recommended for you", container.title)
        assertEquals(LoadState.Data, container.currentState)
        assertTrue(container.sessions.isNotEmpty())
    }
}
