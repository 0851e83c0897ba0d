/*
 * Exercises the search routes end to end. One test builds a three-tab search screen and runs a
 * query on each tab in turn. Another turns on the legacy search and types into its bar, and a
 * third opens the tag selection screen. awaitText wraps ProgramStart.await so that a timeout
 * reports the expected text together with every text that was visible.
 */
package search

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import app.content.CachePrefs
import app.resources.ResourceIds2
import app.resources.Settings
import app.ui2.SearchResultsFragment
import com.selbero.azimov.ProgramStart
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Search over the event database: the "/search" route (SearchTabFactory in Nav) opens SearchFragment
 * with one tab a search type (SessionSearchFragment, VenueSearchFragment, EntityTypeSearchFragment); a query
 * runs on the shown tab and an empty one clears it. With the legacy search configured, "/search"
 * opens TabsFragment: what is typed in its search bar, once the bar's pause has passed, lists its matches
 * (SearchResultsFragment).
 */
@RunWith(RobolectricTestRunner::class)
class SearchJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    /** Runs the program until a visible text of the activity contains [text] (or, [shown] false, none does). */
    private fun awaitText(activity: Activity, text: String, shown: Boolean = true): List<String> = try {
        // The block returns the texts only when "any contains text" equals shown, so with shown
        // false await waits until no visible text contains it.
        ProgramStart.await { ProgramStart.visibleTexts(activity).takeIf { texts -> texts.any { text in it } == shown } }
    } catch (e: AssertionError) {
        // The new error keeps the timeout as its cause while naming the text, the expected
        // visibility and what was on screen.
        throw AssertionError("'$text' shown=$shown; texts: " + ProgramStart.visibleTexts(activity), e)
    }

    @Test
    fun eachTabSearchesItsTypeAndAnEmptyQueryClearsIt() {
        // Each pair is a search type and a tab title; joined, they form a JSON array of tab
        // objects in this pager order, so page 0 is the first pair.
        val tabs = listOf("e" to "Sessions", "v" to "Venues", "et" to "Speakers")
            .joinToString(",", "[", "]") { """{"url":"/search_results?search_type=${it.first}","title":"${it.second}"}""" }
        val activity = ProgramStart.route("/search?search_tabs=" + Uri.encode(tabs), null)
        val search = ProgramStart.fragment(activity, SearchFragment::class.java)
        val pager = activity.findViewById<ViewPager>(ResourceIds2.searchPager)
        for ((page, query, found) in listOf(Triple(0, "Data", "Data on Devices"), Triple(1, "Main", "Main Hall"),
                Triple(2, "Okafor", "Ben Okafor"))) {
            // The page is set before submitting because the query runs on whichever tab is shown.
            pager.currentItem = page
            search.onQueryTextSubmit(query)
            awaitText(activity, found)
        }
        // The empty query goes to the last shown tab, so the result last found there must
        // disappear.
        search.onQueryTextSubmit("")
        awaitText(activity, "Ben Okafor", shown = false)
    }

    @Test
    fun theLegacySearchListsWhatIsTyped() {
        val main = ProgramStart.start()
        // Set after start and before routing, so the flag is already stored when the /search route
        // is opened.
        CachePrefs.getInstance().putBoolean(Settings.cacheKey("CONFIG_search_legacy_enabled"), true)
        val activity = ProgramStart.route("/search", main)
        ProgramStart.fragment(activity, SearchResultsFragment::class.java)
        activity.findViewById<EditText>(ResourceIds2.searchEditText).setText("Main")
        // Idling the main looper for one simulated second lets the bar's pause after typing pass,
        // so the search runs before the text is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the search bar's pause after typing
        awaitText(activity, "Main Hall")
    }

    /** "/tags_selection" (the tag search of app.ui2.SearchFragment) opens with its search field, which takes a query. */
    @Test
    fun theTagSelectionOpens() {
        val screen = ProgramStart.fragment(ProgramStart.route("/tags_selection", null), app.ui2.SearchFragment::class.java)
        screen.requireView().findViewById<EditText>(ResourceIds2.searchInput).setText("Data")
        // Only checks that the screen opens, takes input and idles without throwing; nothing is
        // asserted.
        ProgramStart.idle()
    }
}
