package com.pritelor.library.feature.schedule.view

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
 * Schedule: the running program opens the schedule screen by its route ("/schedulev2", registered by
 * ScheduleFeatureModule's ScheduleV2Component); ScheduleFragment loads the event's sessions through
 * the schedule app component and shows them on its day pages.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class ScheduleJobTest {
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
    fun theScheduleRouteShowsTheSessionsOfTheEvent() {
        val start = ProgramStart.start()
        ActionRouter.routeDefault(Nav("/schedulev2"))
        val shown = (ProgramStart.awaitNextStarted(start)?.let { ProgramStart.follow(it) } ?: start) as FragmentActivity

        await {
            shown.supportFragmentManager.fragments.flatMap { it.withChildren() }
                .firstOrNull { it is ScheduleFragment }
        }
        // a session of the backend's seed event, shown on its day's page
        await { ProgramStart.visibleTexts(shown).takeIf { "Data on Devices" in it } }
        assertTrue(ProgramStart.visibleTexts(shown).contains("Data on Devices"))
    }
}
