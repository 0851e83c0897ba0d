package app.game

import android.app.Activity
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.core.view.allViews
import androidx.viewpager.widget.ViewPager
import app.resources.StringIds
import app.resources.ViewIds
import app.sync.SyncPrefs
import backend.EventBackend
import backend.SponsorshipAndGameEndpoints
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The game for a signed-in attendee: without the connections feature (action_connections) it says
 * it is unavailable, and its sections load once it is granted; with it, its tabs (actions, my code,
 * network) and stats show, the rules page shows the seed's rules, an action's page opens, and the
 * leaderboard lists the players who scored by name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class GameTabsJobTest {
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun game_unavailableWithoutTheConnectionsFeature() {
        ProgramStart.acceptTerms()
        val main = ProgramStart.start()
        signInAttendee9()
        val game = ProgramStart.fragment(ProgramStart.route("/game", main), GameFragment::class.java)

        val message = game.requireView().findViewById<TextView>(ViewIds.game_message)
        assertEquals(View.VISIBLE, message.visibility)
        assertEquals(game.getString(StringIds.game_unavailable), message.text.toString())
        // the feature granted later: the game's sections load though this screen opened without it
        SyncPrefs.putPreference("Sync_user_permissions", "{\"action.connections\":1}")
        ProgramStart.await { GameApi.getInstance().fetchSections().takeIf { it.isNotEmpty() } }
    }

    @Test
    fun game_tabsRulesAndLeaderboard() {
        val start = startAsAttendee1()
        val endpoints = EventBackend.get().part(SponsorshipAndGameEndpoints::class.java)
        endpoints.putSection(JSONObject().put("type", "my_code").put("key", "my_code").put("label", "My code").put("code", "ATT-9"))
        endpoints.putSection(JSONObject().put("type", "my_network").put("key", "network").put("label", "Network").put("attendees", JSONArray().put(1)))
        // the game's sections were fetched before (as on an earlier visit): the screen opens with its tabs
        ProgramStart.await { GameApi.getInstance().fetchSections().takeIf { it.size == 3 } }

        val main = ProgramStart.route("/game", start)
        val game = ProgramStart.fragment(main, GameFragment::class.java)
        ProgramStart.await { ProgramStart.visibleTexts(main).takeIf { it.containsAll(listOf("My code", "ATT-9")) } }
        ProgramStart.fragment(main, GameStatsFragment::class.java)
        game.requireView().allViews.filterIsInstance<ViewPager>().first().currentItem = 2
        ProgramStart.fragment(main, NetworkFragment::class.java)

        // the rules page: the seed's rules text, loaded once safe browsing has started
        val rules = ProgramStart.fragment(ProgramStart.route("/game_rules", main), GameRulesFragment::class.java)
        val page = shadowOf(rules.requireView().findViewById<WebView>(ViewIds.game_rules_webview))
        assertTrue(String(Base64.decode(ProgramStart.await { page.lastLoadData }.data, 0)).contains("Each booth code you enter scores one point."))
        val actionScreen = ProgramStart.route("/game_action?serial=code", rules.requireActivity())
        val action = ProgramStart.fragment(actionScreen, GameActionFragment::class.java)
        assertEquals("Enter a code", action.requireView().findViewById<TextView>(ViewIds.game_action_title).text.toString())

        ManualCodeSubmitter().submit("BOOTH-1")
        ProgramStart.await { endpoints.actions("1").firstOrNull() }
        val board = ProgramStart.fragment(ProgramStart.route("/leaderboard", actionScreen), LeaderboardFragment::class.java)
        val leader = ProgramStart.await { (board.listAdapter as LeaderboardAdapter).items.firstOrNull() }
        // named as its attendee in the seed
        assertEquals("Ada Rivers", leader.name)
        assertTrue(leader.points >= 1)
    }

    /** The program started, attendee 1 of the seed (Ada Rivers) signed in, with the game's and the attendee list's features. */
    private fun startAsAttendee1(): Activity {
        ProgramStart.acceptTerms()
        val start = ProgramStart.start()
        signInAttendee9("1")
        SyncPrefs.putPreference("Sync_user_permissions", "{\"action.connections\":1,\"attendee.list\":1}")
        return start
    }

    /** A network tab that the server sends without attendees shows its empty view. */
    @Test
    fun game_networkTabWithoutAttendees() {
        val start = startAsAttendee1()
        EventBackend.get().part(SponsorshipAndGameEndpoints::class.java)
            .putSection(JSONObject().put("type", "my_network").put("key", "network").put("label", "Network"))
        ProgramStart.await { GameApi.getInstance().fetchSections().takeIf { it.size == 2 } }

        val main = ProgramStart.route("/game", start)
        val game = ProgramStart.fragment(main, GameFragment::class.java)
        game.requireView().allViews.filterIsInstance<ViewPager>().first().currentItem = 1
        val network = ProgramStart.fragment(main, NetworkFragment::class.java)
        ProgramStart.idle()
        assertEquals(View.VISIBLE, network.requireView().findViewById<View>(ViewIds.attendeesEmpty).visibility)
    }
}
