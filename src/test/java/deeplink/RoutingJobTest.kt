/*
 * Checks two link parsers without starting the app: Nav maps a link of the app's own scheme to a
 * path and a fragment class, and DefaultSessionsNavParser turns query parameters into a session
 * filter.
 */
package deeplink

import android.net.Uri
import analytics.Nav
import app.ui2.AboutFragment
import com.selbero.azimov.HostController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.ZonedDateTime

/**
 * Routing and deep links: a link of the app's scheme resolves its path aliases to the screen
 * it names and builds that fragment; a sessions link becomes the list's filter.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class RoutingJobTest {

    @Test
    fun linkResolvesAliasToTheScreenItNames() {
        // The path "info" is given, while the assertions expect Nav to report "/about" and to
        // build an AboutFragment.
        val nav = Nav(Uri.parse(Nav.getScheme() + "://event/info"))
        assertEquals("/about", nav.path)
        assertEquals(AboutFragment::class.java.name, nav.className)
        assertTrue(nav.createFragment() is AboutFragment)
    }

    @Test
    fun sessionsLinkBecomesTheListFilter() {
        // %2B decodes to "+", which keeps the offset +02:00; time_stop=bad must give a null stop
        // rather than an error; and "4,%207" decodes to "4, 7", which is expected split and
        // trimmed into "4" and "7".
        val uri = Uri.parse("x://event/sessions?time_start=2030-05-01T10:00:00%2B02:00&time_stop=bad&category_ids=4,%207")
        val filter = DefaultSessionsNavParser().parse(uri)
        assertEquals(ZonedDateTime.parse("2030-05-01T10:00:00+02:00"), filter.start)
        assertNull(filter.stop)
        assertEquals(listOf("4", "7"), filter.categories)
    }
}
