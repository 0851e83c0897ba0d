package app.filter2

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
 * Filters: the "/filters" route (app.filter2.FeatureComponent) opens FilterFragment, which lists the
 * schedule's filter categories from the event database (the seed's Keynote, Workshop, Talk).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class FilterJobTest {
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
    fun theFiltersRouteListsTheCategoriesOfTheSchedule() {
        val start = ProgramStart.start()
        ActionRouter.routeDefault(Nav("/filters"))
        val shown = (ProgramStart.awaitNextStarted(start)?.let { ProgramStart.follow(it) } ?: start) as FragmentActivity

        await { shown.supportFragmentManager.fragments.flatMap { it.withChildren() }.firstOrNull { it is FilterFragment } }
        val texts = await { ProgramStart.visibleTexts(shown).takeIf { "Workshop" in it } }
        assertTrue(texts.containsAll(listOf("Keynote", "Workshop", "Talk")))
    }
}
