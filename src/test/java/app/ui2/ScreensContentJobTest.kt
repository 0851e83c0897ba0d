package app.ui2

import android.app.Activity
import androidx.fragment.app.Fragment
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Part 4's screens that show content from the event database, each opened by its route from the
 * program's start: a content page, a session's details, the inbox and wall, the privacy settings.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class ScreensContentJobTest {
    @After
    fun stop() = ProgramStart.stop()

    /** A route opened the way a menu row or link opens it (ActionRouter, with the row's title). */
    private fun open(route: String): Activity = ProgramStart.route(route, null)

    private fun <T : Fragment> shown(activity: Activity, type: Class<T>): T = ProgramStart.fragment(activity, type)

    /** An in-app page of the event database: written to the page cache and loaded from there. */
    @Test
    fun webContent_contentPageLoadsFromTheEventDatabase() {
        val web = shown(open("/html/1?title=About"), WebFragment::class.java)
        val webView = ProgramStart.await { web.view?.let { all(it).filterIsInstance<android.webkit.WebView>().firstOrNull() } }!!
        assertEquals("https://appassets.androidplatform.net/content/1.html",
            ProgramStart.await { shadowOf(webView).lastLoadedUrl })
        assertTrue(java.io.File(app.content.HtmlPage.getHtmlDir(), "1.html").readText().contains("Seed Conference"))
    }

    /**
     * A tapped session row opens its details, headed by the session (Event.publishChange: the event database's
     * get_speakers_count_query counts its speakers), not its speaker's page.
     */
    @Test
    fun listsAndDetails_tappedSessionShowsItsDetails() {
        val list = open("/events")
        shown(list, SessionListFragment::class.java)
        val row = ProgramStart.await { all(list.window.decorView).firstOrNull { it is android.widget.TextView && it.text.toString() == "Opening Keynote" } }!!
        generateSequence(row) { it.parent as? android.view.View }.first { it.hasOnClickListeners() }.performClick()
        val detail = ProgramStart.await { shadowOf(list).nextStartedActivity?.let { ProgramStart.follow(it) } }
        val texts = ProgramStart.await { ProgramStart.visibleTexts(detail).takeIf { "Where the next year takes us" in it } }
        assertEquals(listOf("Opening Keynote", "Where the next year takes us"), texts.take(2))
    }

    /** The attendee list from a link without a title: the screen table names it (AttendeeListScreenView). */
    @Test
    fun people_attendeeListOpensFromALinkWithoutTitle() {
        shown(open("/attendees"), TabbedAttendeeFragment::class.java)
    }

    /** A session opened by its link shows, below its header, its description, where it is (its venue) and its speakers. */
    @Test
    fun listsAndDetails_sessionShowsDescriptionPlaceAndSpeakers() {
        val texts = ProgramStart.textsOn("/event/1?title=Session", DetailsViewFragment::class.java) { "Ada Rivers" in it }
        assertTrue(texts.toString(), texts.containsAll(listOf("The year ahead, in one hour.", "Main Hall", "Speaker")))
    }

    /** The venue and speaker category lists show the event database's categories (speakers with their count). */
    @Test
    fun listsAndDetails_categoryListsShowTheCategories() {
        val venues = open("/venue_category?title=Venues")
        shown(venues, VenueCategoryFragment::class.java)
        ProgramStart.await { ProgramStart.visibleTexts(venues).takeIf { it.containsAll(listOf("Halls", "Rooms")) } }
        val speakers = ProgramStart.route("/index_category?title=Speakers", venues)
        shown(speakers, SerialEventsFragment::class.java)
        ProgramStart.await { ProgramStart.visibleTexts(speakers).takeIf { "Speaker (3)" in it } }
    }

    @Test
    fun peopleAndMessages_inboxAndWallOpen() {
        val inbox = open("/inbox?title=Inbox")
        shown(inbox, MessageThreadListFragment::class.java)
        shown(ProgramStart.route("/psn?title=Wall", inbox), AttendeeStreamFragment::class.java)
    }

    /** The signed-in attendee's directory row: unticking it stores the choice. */
    @Test
    fun privacySettings_directoryChoiceIsSaved() {
        ProgramStart.acceptTerms()
        val main = ProgramStart.start()
        ProgramStart.logIn(main)
        val settings = com.pritelor.core.model.ProductCore.getInstance()
            .getComponent(app.account.AccountProvider::class.java).settings
        settings.isDirectoryEnabled = true
        val screen = shown(ProgramStart.route("/settings?title=Settings", main), PrivacySettingsFragment::class.java)
        val row = rows(screen.requireView()).firstOrNull { app.config2.AccessibilityStrings.directoryToggleTitle() in texts(it) }
            ?: throw AssertionError("no directory row among " + texts(screen.requireView()))
        assertTrue(row.isChecked)
        row.checkBox.performClick()
        assertTrue(!settings.isDirectoryEnabled)
    }

    private fun all(view: android.view.View): List<android.view.View> =
        listOf(view) + ((view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    private fun rows(view: android.view.View): List<com.selbero.azimov.view.CheckboxRowView> =
        all(view).filterIsInstance<com.selbero.azimov.view.CheckboxRowView>()

    private fun texts(view: android.view.View): List<String> =
        all(view).filterIsInstance<android.widget.TextView>().map { it.text.toString() }
}
