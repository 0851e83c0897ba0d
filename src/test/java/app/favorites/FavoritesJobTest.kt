package app.favorites

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import androidx.core.view.allViews
import androidx.test.core.app.ApplicationProvider
import app.content.Event
import app.content.Venue
import app.sync.AttendeeSyncManager
import app.sync.FavoriteSyncApi
import backend.EventBackend
import backend.FavoritesAndMeetingsEndpoints
import com.selbero.azimov.ProgramStart
import com.selbero.azimov.view.FavoriteView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import resources.ViewIds

/**
 * Favourites: a session and a venue favourited in the app land in the encrypted favourites
 * database, and the favourites sync sends them to the backend and brings back what another device
 * favourited.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class FavoritesJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun favouritesAreKeptAndSynced() {
        // Signed in through the program's login: the session that the sync sends (UserManager's account).
        val main = ProgramStart.start()
        ProgramStart.logIn(main)
        val user = AttendeeSyncManager.getInstance().userId.toString()
        val backend = EventBackend.get()
        backend.part(FavoritesAndMeetingsEndpoints::class.java).put(user, "schedule_list",
            org.json.JSONObject().put("object_id", 2).put("value", 1).put("timestamp", "2026-12-14 08:00:00"))

        // The favourite button of session 1 and the venue row of venue 3.
        assertEquals(1, Event(1).getViewType(ApplicationProvider.getApplicationContext(), 0))
        Venue(3).onRelease(ApplicationProvider.getApplicationContext())
        assertTrue(Event(1).isSelectable)
        assertTrue(Venue(3).isSelectable)

        // A caller gets false while the start's database update still runs, and asks again.
        var result: Boolean? = false
        ProgramStart.await {
            if (result == false) { result = null; FavoriteSyncApi.getInstance().requestSync { result = it } }
            result?.takeIf { it }
        }
        val sent = backend.part(FavoritesAndMeetingsEndpoints::class.java)
        assertEquals(1, sent.favorite(user, "schedule_list", "1")!!.getInt("value"))
        assertEquals(1, sent.favorite(user, "venue_list", "3")!!.getInt("value"))
        // The other device's favourite came back.
        assertTrue(Event(2).isSelectable)

        // Unfavouriting writes the row as inactive, to be synced as such.
        Venue(3).onPrepare(ApplicationProvider.getApplicationContext())
        assertFalse(Venue(3).isSelectable)
    }

    /**
     * A session's star in the session list (a favouritable type: the event database's add_favorite row) toggles its
     * favourite (this JVM's earlier test may have left session 1 favourited).
     */
    @Test
    fun aSessionIsFavouritedFromItsStar() {
        val list = ProgramStart.route("/events", null)
        val star = ProgramStart.await { list.window.decorView.allViews.filterIsInstance<FavoriteView>().firstOrNull { it.tag == 1L } }
        val was = Event(1).isSelectable
        star.findViewById<View>(ViewIds.item_favorite_view).performClick()
        ProgramStart.await { (Event(1).isSelectable != was).takeIf { it } }
    }

    /**
     * A star shown again for a favouritable item, after showing one that can't be favourited (an attendee; as a list's
     * recycled row), shows its separator again.
     */
    @Test
    fun aRecycledStarShowsItsSeparatorAgain() {
        val venues = ProgramStart.route("/venues", null)
        val star = ProgramStart.await { venues.window.decorView.allViews.filterIsInstance<FavoriteView>().firstOrNull { it.tag == 1L } }
        star.bindWithFlag(app.content.Attendee(2), "", venues, true)
        star.bindWithFlag(Venue(1), "", venues, true)
        assertEquals(View.VISIBLE, star.findViewById<View>(ViewIds.separator_view).visibility)
    }

    /**
     * /favorites: its sessions tab lists a session favourited from its star (the seed's sessions are of the type "e" that the tab
     * lists); its venues tab lists no venue until one is favourited from its star in /venues.
     */
    @Test
    fun theFavouritesScreenListsWhatWasFavourited() {
        val list = ProgramStart.route("/events", null)
        val star = ProgramStart.await { list.window.decorView.allViews.filterIsInstance<FavoriteView>().firstOrNull { it.tag == 1L } }
        if (!Event(1).isSelectable) star.findViewById<View>(ViewIds.item_favorite_view).performClick()
        ProgramStart.await { Event(1).isSelectable.takeIf { it } }
        fun texts(view: View) = view.allViews.filterIsInstance<TextView>().map { it.text.toString() }.toList()
        fun venuesTab(from: android.app.Activity): List<String> {
            val favourites = ProgramStart.route("/favorites", from)
            val sessions = ProgramStart.fragment(favourites, app.ui2.DetailListFragment::class.java)
            ProgramStart.await { "Opening Keynote".takeIf { it in texts(sessions.listView) } }
            ProgramStart.fragment(favourites, app.ui2.MainTabsFragment::class.java).requireView().allViews
                .filterIsInstance<ViewPager>().first().currentItem = 2
            val tab = ProgramStart.fragment(favourites, app.ui2.StatusFragment::class.java)
            // loaded: the list shows (ItemDetailFragment.onLoadFinished)
            val shown = ProgramStart.await { tab.listView.takeIf { it.visibility == View.VISIBLE } }
            return texts(shown).filter { it in listOf("Main Hall", "Room A", "Expo Floor") }
        }
        assertEquals(emptyList<String>(), venuesTab(list))

        val venues = ProgramStart.route("/venues", list)
        val venueStar = ProgramStart.await { venues.window.decorView.allViews.filterIsInstance<FavoriteView>().firstOrNull { it.tag == 1L } }
        venueStar.findViewById<View>(ViewIds.item_favorite_view).performClick()
        ProgramStart.await { Venue(1).isSelectable.takeIf { it } }
        assertEquals(listOf("Main Hall"), venuesTab(venues))
    }
}
