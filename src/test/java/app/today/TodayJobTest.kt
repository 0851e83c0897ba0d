package app.today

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
        val texts = ProgramStart.textsOn("/today", TodayFragment::class.java) { texts -> texts.any { it.startsWith("Good ") } }
        assertTrue(texts.any { it.matches(Regex("Good (morning|afternoon|evening).*")) })
    }
}
