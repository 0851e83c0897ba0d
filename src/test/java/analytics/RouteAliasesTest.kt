/*
 * Robolectric test that opens each route in turn and finds the expected fragment on the activity
 * it produced. Each route reuses the activity shown by the previous one. For the live-stream
 * compose screen, it also types a message, taps send and reads the session's stored stream to find
 * that message.
 */
package analytics

import android.app.Activity
import android.view.ViewGroup
import android.widget.EditText
import app.favorites.LiveStreamMessageDao
import app.ui2.FeedbackFragment
import app.ui2.ImageFragment
import app.ui2.MapFragment
import app.ui2.VideoFragment2
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tags.TagsFragment

/**
 * Routes that the program's own code opens (a post's photo, an .mp4 interstitial, a detail's map,
 * the tags section's view-all, the live stream's compose button): each opens its screen, and the
 * compose screen posts to the session's stream.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class RouteAliasesTest {
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun eachRouteOpensItsScreen() {
        var shown: Activity? = null
        for ((route, screen) in listOf(
            "/view_image?url=https://images.invalid/photo.png" to ImageFragment::class.java,
            "/events?interstitial_fg_url=https://videos.invalid/intro.mp4&interstitial_duration=600" to VideoFragment2::class.java,
            "/internal_map_detail?serial=1" to MapFragment::class.java,
            "/tags?serial=1" to TagsFragment::class.java,
            "/session_live_stream_compose?session_id=1" to FeedbackFragment::class.java)) {
            // Prints the route, so a failure shows which step was being checked.
            println("Route $route")
            // The previous activity goes back in, so each route starts from the screen the last
            // one opened.
            shown = ProgramStart.route(route, shown)
            val fragment = ProgramStart.fragment(shown, screen)
            if (fragment is FeedbackFragment) {
                // posting stores the message in the session's stream
                val root = fragment.requireView() as ViewGroup
                (root.getChildAt(0) as EditText).setText("Question from the floor")
                // The message field is the root's first child and the send control its second.
                root.getChildAt(1).performClick()
                // The stream of session "1" matches the session_id in the compose route.
                val stream = LiveStreamMessageDao.loadStream(shown, "1").loadInBackground()!!
                // Walks the cursor row by row, reading column 2 until moveToNext returns false,
                // and looks for the posted text among the values.
                assertTrue(generateSequence { if (stream.moveToNext()) stream.getString(2) else null }
                    .contains("Question from the floor"))
            }
        }
    }
}
