package app.adapter2

import android.content.Intent
import androidx.core.view.allViews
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
 * The shared pieces through the screens that use them: session rows bound from the event
 * database with their times (DateUtil) and pictures (ImageUtil), AppUtils opening the
 * store page from the about screen, and an action link opening what its type names.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class AdaptersJobTest {
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun rowAdapters_sessionRowsComeFromTheDatabase() {
        val list = ProgramStart.route("/events", null)
        val texts = ProgramStart.await { ProgramStart.visibleTexts(list).takeIf { "Opening Keynote" in it } }!!
        assertTrue(texts.indexOf("Opening Keynote") < texts.indexOf("Data on Devices"))
    }

    /** A row's time is its seeded start (UTC in the event database) in the app's time zone (DateUtil). */
    @Test
    fun dates_sessionRowShowsItsStartInTheAppTimeZone() {
        val list = ProgramStart.route("/events", null)
        val title = ProgramStart.await { rowTitled(list.window.decorView, "Opening Keynote") }!!
        val row = generateSequence(title) { it.parent as? android.view.View }.first { it.parent is android.widget.AdapterView<*> }
        val time = row.findViewById<android.widget.TextView>(app.resources.ResourceIds2.eventTime).text.toString()
        val start = app.util.DateUtil.getTimeFormat(app.util.DateUtil.getAppTimeZone()).format(app.util.DateUtil.parseUtcDateTime("2026-12-15 09:00:00"))
        assertTrue(time, time.startsWith(start))
    }

    /** The row's picture is fetched from the backend (the event's picture_url) and shown in place of the placeholder. */
    @Test
    fun images_sessionRowShowsItsPicture() {
        val list = ProgramStart.route("/events", null)
        val title = ProgramStart.await { rowTitled(list.window.decorView, "Opening Keynote") }!!
        val row = generateSequence(title) { it.parent as? android.view.View }.first { it.parent is android.widget.AdapterView<*> }
        val image = row.findViewById<android.widget.ImageView>(app.resources.ResourceIds2.rowImage)
        ProgramStart.await { (image.drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap?.takeIf { it.width > 0 } }
    }

    /** A session's row in an event's schedule section (the adapter ProductCore.createActionCell gives it) shows its name and its time. */
    @Test
    fun rowAdapters_scheduleSectionRowShowsNameAndTime() {
        val list = ProgramStart.route("/events", null) as androidx.fragment.app.FragmentActivity
        val adapter = com.pritelor.core.model.ProductCore.getInstance().createActionCell(list, null)
        adapter.swapCursor(app.content.Event(1).queryDetail(list).loadInBackground())
        val row = adapter.getView(0, null, android.widget.FrameLayout(list))
        val start = app.util.DateUtil.getTimeFormat(app.util.DateUtil.getAppTimeZone()).format(app.util.DateUtil.parseUtcDateTime("2026-12-15 09:00:00"))
        assertEquals("Opening Keynote", row.findViewById<android.widget.TextView>(app.resources.ResourceIds2.eventName).text.toString())
        val time = row.findViewById<android.widget.TextView>(app.resources.ResourceIds2.eventTime).text.toString()
        assertTrue(time, time.startsWith(start))
    }

    @Test
    fun utilities_rateRowOpensTheStorePage() {
        val about = ProgramStart.route("/about", null)
        val row = ProgramStart.await { rowTitled(about.window.decorView, "Rate app title") }!!
        generateSequence(row) { it.parent as? android.view.View }.first { it.hasOnClickListeners() }.performClick()
        val chooser = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("market://details?id=" + about.packageName, view.dataString)
    }

    /** An html action link whose value is a content page's serial opens that page (the link goes by its action type). */
    @Test
    fun actionLinks_htmlLinkOpensItsContentPage() {
        ProgramStart.host()
        val endpoints = backend.EventBackend.get().part(backend.DatabaseEndpoints::class.java)
        endpoints.publish(endpoints.schedule("devcon26_en"), arrayOf("INSERT INTO page (serial, name, content) VALUES (2, 'Travel', '<p>By train</p>')",
            "INSERT INTO action_links (serial, title, action_type, action_value, parent_ref, action_sections_ref, sort_order) VALUES (3, 'Travel', 'html', '2', 0, 1, 3)"), false)
        val links = ProgramStart.route("/action_links", null)
        val row = ProgramStart.await { rowTitled(links.window.decorView, "Travel") }!!
        generateSequence(row) { it.parent as? android.view.View }.first { it.hasOnClickListeners() }.performClick()
        val page = ProgramStart.await { shadowOf(links).nextStartedActivity?.let { ProgramStart.follow(it) } }
        val web = ProgramStart.fragment(page, app.ui2.WebFragment::class.java)
        val webView = web.requireView().allViews.filterIsInstance<android.webkit.WebView>().first()
        assertEquals("https://appassets.androidplatform.net/content/2.html", ProgramStart.await { shadowOf(webView).lastLoadedUrl })
    }

    private fun rowTitled(view: android.view.View, title: String): android.view.View? =
        view.allViews.firstOrNull { it is android.widget.TextView && it.text.toString() == title }
}
