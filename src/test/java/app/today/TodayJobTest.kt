/*
 * Routes the running program to /today and reads the texts that become visible. The second test
 * signs in as attendee 9 and calls getViewType on seed events 2 and 4 before routing. It runs at
 * an h1200dp height, so the list is tall enough to lay out down to tomorrow's section.
 */
package app.today

import androidx.test.core.app.ApplicationProvider
import app.content.Event
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.Assert.assertTrue
import org.junit.Rule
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
    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun theTodayRouteShowsTheTodayScreenWithItsGreeting() {
        // textsOn waits until some text starts with "Good "; the assertion then narrows that text
        // to the three greetings.
        val texts = ProgramStart.textsOn("/today", TodayFragment::class.java) { texts -> texts.any { it.startsWith("Good ") } }
        assertTrue(texts.any { it.matches(Regex("Good (morning|afternoon|evening).*")) })
    }

    /**
     * Signed in with favourites (seed sessions 2, today, and 4, tomorrow, as the seed's event days run): the list shows
     * them under the header, down to tomorrow's section.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    fun theFavouritesOfTodayAndTomorrowShowUnderTheHeader() {
        val main = ProgramStart.start()
        ProgramStart.signIn("9")
        Event(2).getViewType(ApplicationProvider.getApplicationContext(), 0)
        Event(4).getViewType(ApplicationProvider.getApplicationContext(), 0)

        val today = ProgramStart.route("/today", main)
        ProgramStart.fragment(today, TodayFragment::class.java)
        // Waits until the "Tomorrow" section and the "Expo Tour" session are both visible.
        ProgramStart.await { ProgramStart.visibleTexts(today).takeIf { it.containsAll(listOf("Tomorrow", "Expo Tour")) } }
    }
}
