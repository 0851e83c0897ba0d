/*
 * Each test starts from the accepted terms. The first routes a Screen and presses back. The second
 * opens and closes the drawer through slide, which stands in for a device's frames. The third
 * publishes a change to the backend after the start's own update checks. It then clears the
 * last-update time, so the check made by the next main screen fetches that change. A listener on
 * model reloads records the session name, and the wait ends only when the reload carries the new
 * name.
 */
package com.selbero.azimov

import analytics.Nav
import android.os.Looper
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.resources.R
import app.access.DatabaseUpdateUseCase
import app.content.Event
import app.content.ModelBootstrap
import app.setup.AppServices
import backend.EventBackend
import backend.DatabaseEndpoints
import com.pritelor.core.model.ProductCore
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import app.model.Alignment
import org.junit.Assert.assertEquals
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
 * closes it; an event update that the backend publishes while the app runs is fetched when a main
 * screen starts, and the model reloads with it.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenJobTest {

    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun routeOpensTheRegisteredScreenAndBackLeavesIt() {
        // Nav resolves the route's fragment class, which the left panel must hold.
        val route = Nav("/schedulev2")
        val screen = ProgramStart.route("/schedulev2?title=Schedule", null) as DualPanelActivity // as the menu links it
        val fragment = screen.findPanelFragment(Alignment.left)
        assertNotNull(fragment)
        assertEquals(route.className, fragment!!.javaClass.name)

        // Back either finishes the activity or removes the schedule from the panel; the check
        // below accepts either.
        screen.onBackPressed()
        ProgramStart.idle()
        assertTrue(screen.isFinishing || screen.findPanelFragment(Alignment.left)?.javaClass?.name != route.className)
    }

    @Test
    fun theHomeButtonOpensTheDrawerWithTheMenuAndBackClosesIt() {
        val main = ProgramStart.start() as DualPanelActivity
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Returns true when the home item is handled.
        assertTrue(main.onOptionsItemSelected(RoboMenuItem(android.R.id.home)))
        slide(drawer, true)
        // the seed's menu rows, with their titles
        val texts = ProgramStart.visibleTexts(main)
        assertTrue(texts.toString(), texts.containsAll(listOf("Attendees", "Map", "About")))

        main.onBackPressed()
        slide(drawer, false)
    }

    /** Runs the frames that a device draws, which move the sliding drawer (computeScroll), until it is open or closed. */
    private fun slide(drawer: DrawerLayout, open: Boolean) = ProgramStart.await {
        // computeScroll moves the drawer one step of its settle, and the looper then runs the next
        // 50 ms of tasks.
        drawer.computeScroll()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        (drawer.isDrawerOpen(GravityCompat.START) == open).takeIf { it }
    }

    @Test
    fun anUpdatePublishedWhileTheAppRunsReloadsTheModelWhenAScreenStarts() {
        val main = ProgramStart.start()
        val updates = ProductCore.getInstance().getComponent(AppServices::class.java).openPrimaryRepo()
        // toList collects the whole flow, so the start's own update request is finished before
        // anything is published.
        runBlocking { updates.requestUpdate(DatabaseUpdateUseCase.Request("devcon26")).toList() } // (after the start's checks)
        val endpoints = EventBackend.get().part(DatabaseEndpoints::class.java)
        // Publishes a change to session 1's name for the event's schedule.
        endpoints.publish(endpoints.schedule("devcon26_en"), arrayOf("UPDATE event SET name = 'Welcome' WHERE serial = 1"), false)
        updates.clearLastUpdated() // the checks' minimum delay passed
        val reloadedWith = AtomicReference<String>() // session 1's name when the model was last reloaded
        // Registered before the new screen starts, so the reload it causes is seen.
        ModelBootstrap.addListener { reloadedWith.set(Event(1).name()) }

        ProgramStart.route("/schedulev2", main) // a new main screen starts
        // Ends only when a reload has read the published name; a reload from before the publish
        // would still show the old name.
        ProgramStart.await { reloadedWith.get()?.takeIf { it == "Welcome" } }
    }
}
