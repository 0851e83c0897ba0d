/*
 * Sweeps every route the program knows. The sources are Nav's private navByPath table, read by
 * reflection and kept only where the class loads, plus the seed database's navigation links and
 * screen paths. Each route opens from whatever screen the previous route left. A new start is made
 * when that screen is finishing or is not the dual-panel activity. Any exception is rethrown as an
 * AssertionError carrying the route. The behindTerms rule wraps the test in place of explicit
 * setup and teardown calls.
 */
package app.ui2

import analytics.Nav
import app.content.ModelDatabase
import com.selbero.azimov.DualPanelActivity
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Every route that the program registers (Nav's table, the seed's menu and screen rows) opens in turn from the
 * program's start, the way a menu row opens it (with its title); a crash on the way fails the test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class RoutesJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun everyRouteOpensFromTheStart() {
        var start = ProgramStart.start()
        @Suppress("UNCHECKED_CAST")
        val table = Nav::class.java.getDeclaredField("navByPath").apply { isAccessible = true }.get(null) as Map<String, Nav>
        // a route whose screen class isn't in the program opens nothing (README, "Routes without a screen")
        val screens = table.filterValues { nav -> runCatching { Class.forName(nav.className) }.isSuccess }.keys
        // UNION merges both columns into one list and drops rows repeated across them.
        val seed = ModelDatabase.getDatabaseWrapper().rawQuery("SELECT link_url FROM navigation UNION SELECT path FROM screen")
            .use { rows -> generateSequence { if (rows.moveToNext()) rows.getString(0) else null }.toList() }
        // Sorted table keys come first and give a fixed order, seed routes follow in query order,
        // and distinct drops seed routes already in the table.
        for (route in (screens.sorted() + seed).distinct()) {
            // A route can finish the activity or leave a different one on top, so in those cases
            // the next route starts from a fresh main screen.
            if (start.isFinishing || start !is DualPanelActivity) start = ProgramStart.start()
            // the attendee's tags and a tag's list open for an item (TagsSection, TagView hand on its serial)
            val serial = if (route == "/tags" || route == "/tags_list") "&serial=1" else ""
            // each from the screen shown (a screen left behind is paused, as on a device)
            start = runCatching { ProgramStart.route("$route?title=Route$serial", start) }.getOrElse { throw AssertionError(route, it) }
        }
    }
}
