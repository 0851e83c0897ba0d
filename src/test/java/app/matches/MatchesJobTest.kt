/*
 * Opens the matches screen through its route, with a rule starting the program behind the terms,
 * and waits for a seeded recommended session's title to be shown.
 */
package app.matches

import com.selbero.azimov.ProgramStart
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Matches: the matches screen (/recommendations, reached from the main screen) lists the sessions
 * that the backend recommends to the attendee (MatchesScreenViewModel -> recommendations use case
 * -> MatchesFragment's list).
 */
@RunWith(RobolectricTestRunner::class)
class MatchesJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun recommendedSessionsAreListed() {
        // a menu row's link names the recommendation source and the object types (sessions)
        val screen = ProgramStart.route("/recommendations?source=eventbase&obj_types=e", null)
        ProgramStart.fragment(screen, MatchesFragment::class.java)

        // the backend seed recommends sessions 1 and 2
        try {
            // Only one of the recommended sessions' titles is checked.
            ProgramStart.await { ProgramStart.visibleTexts(screen).takeIf { "Data on Devices" in it } }
        } catch (e: AssertionError) {
            // A timed-out wait is rethrown with the texts that were on screen, so a failure shows
            // what the list held instead.
            throw AssertionError("shown: " + ProgramStart.visibleTexts(screen))
        }
    }
}
