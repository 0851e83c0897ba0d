package com.selbero.azimov

import analytics.Nav
import android.os.Looper
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.resources.R
import app.model.Alignment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import java.time.Duration

/**
 * The main screen job: a registered Screen opens by its route in the main activity's panel, and
 * back leaves it; the toolbar's home button opens the drawer menu (DrawerController) and back
 * closes it.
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

    @Test
    fun theHomeButtonOpensTheDrawerWithTheMenuAndBackClosesIt() {
        val main = ProgramStart.start() as DualPanelActivity
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        assertTrue(main.onOptionsItemSelected(RoboMenuItem(android.R.id.home)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the drawer slides open
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        // the seed's menu rows, with their titles
        val texts = ProgramStart.visibleTexts(main)
        assertTrue(texts.toString(), texts.containsAll(listOf("Attendees", "Map", "About")))

        main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
    }
}
