package app.today

import analytics.Nav
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.util.ActionRouter
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Today: the "/today" route (TodayComponent, registered by ScheduleFeatureModule) opens TodayFragment,
 * whose view model fills the header with the greeting of the current time of day.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class TodayJobTest {
    @After
    fun stop() = ProgramStart.stop()

    private fun <T> await(what: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            ProgramStart.idle()
            what()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    private fun Fragment.withChildren(): List<Fragment> =
        listOf(this) + childFragmentManager.fragments.flatMap { it.withChildren() }

    @Test
    fun theTodayRouteShowsTheTodayScreenWithItsGreeting() {
        val start = ProgramStart.start()
        ActionRouter.routeDefault(Nav("/today"))
        val shown = (ProgramStart.awaitNextStarted(start)?.let { ProgramStart.follow(it) } ?: start) as FragmentActivity

        val today = await {
            shown.supportFragmentManager.fragments.flatMap { it.withChildren() }.firstOrNull { it is TodayFragment }
        } as TodayFragment
        val greeting = await { today.view?.let { ProgramStart.visibleTexts(shown).firstOrNull { it.isNotBlank() } } }
        assertTrue(greeting.isNotBlank())
    }
}
