package com.selbero.azimov

import analytics.Nav
import app.model.Alignment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The main screen job: a registered Screen opens by its route in the main activity's panel, and
 * back leaves it.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenJobTest {

    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun routeOpensTheRegisteredScreenAndBackLeavesIt() {
        val route = Nav("/schedulev2")
        val screen = ProgramStart.route("/schedulev2?title=Schedule", null) as DualPanelActivity // as the menu links it
        val fragment = screen.findPanelFragment(Alignment.left)
        assertNotNull(fragment)
        assertEquals(route.className, fragment!!.javaClass.name)

        screen.onBackPressed()
        ProgramStart.idle()
        assertTrue(screen.isFinishing || screen.findPanelFragment(Alignment.left)?.javaClass?.name != route.className)
    }
}
