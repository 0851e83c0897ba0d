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
 * The screens that show content from the event database, each opened by its route from the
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

    /**
     * With more than one attendee category (their categories active), a category tapped after going back from another
     * to the category list lists its own attendees, not those of the one opened before.
     */
    @Test
    fun people_eachTappedAttendeeCategoryListsItsOwnAttendees() {
        ProgramStart.host()
        val endpoints = backend.EventBackend.get().part(backend.DatabaseEndpoints::class.java)
        endpoints.publish(endpoints.attendees(), arrayOf("ALTER TABLE attendee_category ADD COLUMN active INTEGER DEFAULT 1"), true)
        ProgramStart.acceptTerms()
        val main = ProgramStart.start()
        ProgramStart.logIn(main)
        val list = ProgramStart.route("/attendees", main)
        val rows = shown(list, CategoryListFragment::class.java).listView
        fun tapCategory(category: String) {
            val row = ProgramStart.await { all(rows).firstOrNull { it is android.widget.TextView && it.isShown && it.text.toString() == category } }
            generateSequence(row) { it.parent as? android.view.View }.first { it.hasOnClickListeners() }.performClick()
        }
        tapCategory("Speaker")
        ProgramStart.await { texts(rows).takeIf { "Ada Rivers" in it } }
        // back, as a host that asks its screen first (NavActivity) passes it: the category list shows again
        assertTrue(shown(list, TabbedAttendeeFragment::class.java).onBackPressed())
        tapCategory("Attendee")
        val shownNames = ProgramStart.await { texts(rows).takeIf { "Dana Smith" in it || "Ada Rivers" in it } }
        assertTrue(shownNames.toString(), "Dana Smith" in shownNames && "Ada Rivers" !in shownNames)
    }

    /**
     * A session opened by its link shows, below its header, its description, where it is (its venue) and its speakers,
     * each section under its header (details_display's header_title).
     */
    @Test
    fun listsAndDetails_sessionShowsDescriptionPlaceAndSpeakers() {
        val texts = ProgramStart.textsOn("/event/1?title=Session", DetailsViewFragment::class.java) { "Ada Rivers" in it }
        assertTrue(texts.toString(), texts.containsAll(listOf("The year ahead, in one hour.", "Main Hall", "Speaker")))
        val where = texts.indexOf("Where")
        val speakers = texts.indexOf("Speakers")
        assertTrue(texts.toString(), where >= 0 && texts[where + 1] == "Main Hall" && texts.subList(speakers, speakers + 3) == listOf("Speakers", "Speaker", "Ada Rivers"))
    }

    /** A session's free-text feedback (TextFilterView) typed and cleared again before its save is due leaves no answer. */
    @Test
    fun listsAndDetails_feedbackTextClearedBeforeItsSaveLeavesNoAnswer() {
        val detail = open("/event/1?title=Session")
        val question = object : app.content.FeedbackQuestion(7) {
            override fun getTitle() = "Comments"
            override fun getHint() = ""
            override fun getOptionsJson() = org.json.JSONObject()
            override fun getParent() = 0
            override fun isRequired() = false
        }
        val answer = app.favorites.FeedbackAnswer("1", "event", 1, 7)
        val view = com.selbero.azimov.view.TextFilterView(detail)
        view.bindQuestion(question, answer, null)
        val text = view.findViewById<android.widget.EditText>(app.resources.ResourceIds2.editText)
        text.setText("Great")
        text.setText("")
        Thread.sleep(3_000)
        assertEquals(null, answer.loadAnswer())
    }

    /**
     * Signed in, the session with a live stream and the one with polls (the seed's FragmentSection rows) show their
     * section's screen; each opens again after the attendee went back from it.
     */
    @Test
    fun listsAndDetails_liveStreamAndPollsSectionsOpen() {
        ProgramStart.acceptTerms()
        val main = ProgramStart.start()
        ProgramStart.logIn(main)
        for ((route, section) in listOf("/event/4?title=Session" to LiveStreamFragment::class.java,
                "/event/5?title=Session" to EventPollsFragment::class.java, "/event/4?title=Session" to LiveStreamFragment::class.java)) {
            val detail = ProgramStart.route(route, main)
            shown(detail, section)
            detail.onBackPressed()
        }
    }

    /**
     * Signed in, the session with polls opens from its row on /events (a nav without a title); its polls
     * section lists the sessions with open polls, itself among them.
     */
    @Test @Config(qualifiers = "h1280dp")
    fun listsAndDetails_pollsSessionOpensFromItsRow() {
        ProgramStart.acceptTerms()
        val main = ProgramStart.start()
        ProgramStart.logIn(main)
        val detail = tap(ProgramStart.route("/events", main), "Closing Panel")
        val polls = shown(detail, EventPollsFragment::class.java)
        ProgramStart.await { polls.view?.let { texts(it) }?.takeIf { "Closing Panel" in it } }
    }

    /** A venue's details list the sessions held there (its 'schedule' row); a tapped one opens that session's details. */
    @Test @Config(qualifiers = "h1280dp")
    fun listsAndDetails_venueListsItsSessionsAndATapOpensOne() {
        val venue = open("/venue/1?title=Venue")
        ProgramStart.await { ProgramStart.visibleTexts(venue).takeIf { "Opening Keynote" in it && "Closing Panel" in it && "Data on Devices" !in it } }
        val session = tap(venue, "Closing Panel")
        ProgramStart.await { ProgramStart.visibleTexts(session).takeIf { "Questions and answers" in it } }
    }

    /**
     * The venue and speaker category lists show the event database's categories (speakers with their count); a tapped
     * category opens its items (titled by the screen table's /venues and /indexes rows).
     */
    @Test
    fun listsAndDetails_categoryListsShowTheCategoriesAndATapOpensTheirItems() {
        val venues = open("/venue_category?title=Venues")
        shown(venues, VenueCategoryFragment::class.java)
        val rooms = tap(venues, "Rooms")
        shown(rooms, ItemDetailFragment::class.java)
        ProgramStart.await { ProgramStart.visibleTexts(rooms).takeIf { "Room A" in it && "Main Hall" !in it } }
        val speakers = ProgramStart.route("/index_category?title=Speakers", rooms)
        shown(speakers, SerialEventsFragment::class.java)
        val people = tap(speakers, "Speaker (3)")
        shown(people, IndexListFragment::class.java)
        ProgramStart.await { ProgramStart.visibleTexts(people).takeIf { it.containsAll(listOf("Ada Rivers", "Chen Li")) } }
    }

    /** A venue category link whose category is not a number lists all the venue categories, as without one. */
    @Test
    fun listsAndDetails_categoryListWithANonNumericCategoryListsAll() {
        val venues = open("/venue_category?title=Venues&category=rooms")
        shown(venues, VenueCategoryFragment::class.java)
        ProgramStart.await { ProgramStart.visibleTexts(venues).takeIf { "Rooms" in it } }
    }

    /** The speakers' first row ('all', category -1) lists every speaker. */
    @Test
    fun listsAndDetails_speakersAllRowListsEverySpeaker() {
        val speakers = open("/index_category?title=Speakers")
        shown(speakers, SerialEventsFragment::class.java)
        val all = tap(speakers, app.config2.AccessibilityStrings.categoryAllCellText())
        shown(all, IndexListFragment::class.java)
        ProgramStart.await { ProgramStart.visibleTexts(all).takeIf { it.containsAll(listOf("Ada Rivers", "Ben Okafor", "Chen Li")) } }
    }

    /** Taps the row that shows the text, once it shows; returns the activity that the tap starts. */
    private fun tap(activity: Activity, text: String): Activity {
        val row = ProgramStart.await { all(activity.window.decorView).firstOrNull { it is android.widget.TextView && it.isShown && it.text.toString() == text } }
        generateSequence(row) { it.parent as? android.view.View }.first { it.hasOnClickListeners() }.performClick()
        return ProgramStart.await { shadowOf(activity).nextStartedActivity?.let { ProgramStart.follow(it) } }
    }

    @Test
    fun peopleAndMessages_inboxAndWallOpen() {
        val inbox = open("/inbox?title=Inbox")
        shown(inbox, MessageThreadListFragment::class.java)
        shown(ProgramStart.route("/psn?title=Wall", inbox), AttendeeStreamFragment::class.java)
    }

    /** The program started behind its terms and signed in, the directory setting on: its main screen and settings. */
    private fun signInWithDirectoryOn(): Pair<android.app.Activity, app.account.AccountProvider.Settings> {
        ProgramStart.acceptTerms()
        val main = ProgramStart.start()
        ProgramStart.logIn(main)
        val settings = com.pritelor.core.model.ProductCore.getInstance()
            .getComponent(app.account.AccountProvider::class.java).settings
        settings.isDirectoryEnabled = true
        return main to settings
    }

    /** The signed-in attendee's directory row: unticking it stores the choice. */
    @Test
    fun privacySettings_directoryChoiceIsSaved() {
        val (main, settings) = signInWithDirectoryOn()
        val screen = shown(ProgramStart.route("/settings?title=Settings", main), PrivacySettingsFragment::class.java)
        val row = rows(screen.requireView()).firstOrNull { app.config2.AccessibilityStrings.directoryToggleTitle() in texts(it) }
            ?: throw AssertionError("no directory row among " + texts(screen.requireView()))
        assertTrue(row.isChecked)
        row.checkBox.performClick()
        assertTrue(!settings.isDirectoryEnabled)
    }

    /**
     * With notifications allowed, the directory row that the signed-in attendee unticked stays unticked, and the
     * choice stays stored, when the settings open again.
     */
    @Test
    fun privacySettings_directoryChoiceOffStaysOffWhenOpenedAgain() {
        shadowOf(androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>())
            .grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        val (main, settings) = signInWithDirectoryOn()
        fun directoryRow(screen: PrivacySettingsFragment) =
            rows(screen.requireView()).first { app.config2.AccessibilityStrings.directoryToggleTitle() in texts(it) }
        val first = shown(ProgramStart.route("/settings?title=Settings", main), PrivacySettingsFragment::class.java)
        assertTrue(directoryRow(first).isChecked)
        directoryRow(first).checkBox.performClick()
        assertTrue(!settings.isDirectoryEnabled)
        val again = ProgramStart.route("/settings?title=Settings", first.requireActivity())
        val second = ProgramStart.await { ProgramStart.fragment(again, PrivacySettingsFragment::class.java).takeIf { it !== first } }
        assertTrue(!directoryRow(second).isChecked)
        assertTrue(!settings.isDirectoryEnabled)
    }

    /**
     * Signed in, a message tapped in the session's live stream opens its thread: the message heads the list, and the
     * stream's other messages leave it.
     */
    @Test
    fun listsAndDetails_tappedLiveStreamMessageOpensItsThread() {
        ProgramStart.acceptTerms()
        val main = ProgramStart.start()
        ProgramStart.logIn(main)
        for (text in listOf("First question", "Second question")) {
            app.favorites.LiveStreamMessageDao.addLocalMessage(app.sync.SessionSync.sessionKey(app.content.Event(4)), text,
                app.favorites.LiveStreamMessageDao.MessageType.MESSAGE, null, false)
        }
        val stream = shown(ProgramStart.route("/event/4?title=Session", main), LiveStreamFragment::class.java)
        fun messages(): List<String?> = messages(stream)
        try {
            ProgramStart.await { messages().takeIf { it.containsAll(listOf("First question", "Second question")) } }
            val list = stream.listView2.listView
            val position = messages().indexOf("First question")
            list.performItemClick(list.adapter.getView(position, null, list), position, list.getItemIdAtPosition(position))
            ProgramStart.await { messages().takeIf { "Second question" !in it } }
            assertEquals("First question", LiveStreamFragment.selectedMessage.message)
        } finally {
            LiveStreamFragment.selectedMessage = null
        }
    }

    /**
     * Signed in, a thread opened in one session's live stream and left without Back does not open in another session's
     * stream (the closing panel, given a live stream here), which lists its own messages.
     */
    @Test
    fun listsAndDetails_liveStreamThreadStaysInItsSession() {
        ProgramStart.acceptTerms()
        val main = ProgramStart.start()
        ProgramStart.logIn(main)
        val db = app.content.ModelDatabase.getDatabaseWrapper()
        db.execSql("UPDATE event SET details_display_type = 'e_live' WHERE serial = 5")
        for ((session, text) in listOf(4 to "First question", 5 to "Panel question")) {
            app.favorites.LiveStreamMessageDao.addLocalMessage(app.sync.SessionSync.sessionKey(app.content.Event(session.toLong())), text,
                app.favorites.LiveStreamMessageDao.MessageType.MESSAGE, null, false)
        }
        try {
            val stream = shown(ProgramStart.route("/event/4?title=Session", main), LiveStreamFragment::class.java)
            val list = stream.listView2.listView
            val position = ProgramStart.await { messages(stream).indexOf("First question").takeIf { it >= 0 } }
            list.performItemClick(list.adapter.getView(position, null, list), position, list.getItemIdAtPosition(position))
            val other = shown(ProgramStart.route("/event/5?title=Session", stream.requireActivity()), LiveStreamFragment::class.java)
            ProgramStart.await { messages(other).takeIf { "Panel question" in it } }
        } finally {
            LiveStreamFragment.selectedMessage = null
            db.execSql("UPDATE event SET details_display_type = 'e_polls' WHERE serial = 5")
        }
    }

    /** The message of each of the stream list's rows (only the rows on screen are views). */
    private fun messages(stream: LiveStreamFragment): List<String?> = stream.listView2.listView.adapter.let { rows ->
        (0 until rows.count).map { (rows.getItem(it) as? android.database.Cursor)?.takeIf { c -> !c.isBeforeFirst && !c.isAfterLast }
            ?.let { c -> c.getString(c.getColumnIndexOrThrow("message")) } } }

    private fun all(view: android.view.View): List<android.view.View> =
        listOf(view) + ((view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    private fun rows(view: android.view.View): List<com.selbero.azimov.view.CheckboxRowView> =
        all(view).filterIsInstance<com.selbero.azimov.view.CheckboxRowView>()

    private fun texts(view: android.view.View): List<String> =
        all(view).filterIsInstance<android.widget.TextView>().map { it.text.toString() }
}
