package app.analytics

import analytics.Nav
import android.net.Uri
import app.analytics2.AnalyticsService
import app.analytics2.Event
import app.analytics2.Screen
import app.analytics2.Trackable
import app.content.HtmlPage
import app.screens.ContentPageScreenView
import app.screens.ScreenTracker
import app.session2.ScreenView
import com.pritelor.core.model.ProductCore
import com.pritelor.library.feature.schedule.view.ScheduleFragment
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import session.User

/**
 * Analytics: an event tracked through the program's analytics component (ScreenView's event tracker)
 * reaches every analytics service while tracking is on, and goes anonymized once the user hides
 * their analytics (the privacy setting).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class AnalyticsJobTest {
    @After
    fun stop() = ProgramStart.stop()

    private class Named(override val name: String, override val properties: Map<String, Any?>?) : TrackingEvent

    @Test
    fun eventsReachTheServicesAndAreAnonymizedWhenHidden() {
        ProgramStart.start()
        val analytics = ProductCore.getInstance().getComponent(ScreenView::class.java)
        val sent = mutableListOf<Event>()
        analytics.toolbarState.add(object : AnalyticsService {
            override fun identify(user: User?) {}
            override fun track(event: Event) { sent += event }
            override fun screen(screen: Screen) {}
            override fun group(trackable: Trackable?) {}
        })
        analytics.toolbarState.show()
        val strip: (Named) -> Named = { Named(it.name, null) }

        analytics.stateTracker.setHidden(false)
        analytics.eventTracker.trackEvent(Named("search.v1", mapOf("keyword" to "data")), strip)
        analytics.stateTracker.setHidden(true)
        analytics.eventTracker.trackEvent(Named("search.v1", mapOf("keyword" to "data")), strip)

        assertEquals(listOf(mapOf("keyword" to "data"), emptyMap<String, Any?>()), sent.filter { it.name == "search.v1" }.map { it.properties })
    }

    /** A screen opened from the one shown is viewed once: the screens left behind are paused and open nothing. */
    @Test
    fun anOpenedScreenIsViewedOnce() {
        var shown = ProgramStart.route("/schedulev2", null)
        val viewed = viewedScreens()
        repeat(3) {
            viewed.clear()
            shown = ProgramStart.route("/schedulev2", shown)
            ProgramStart.fragment(shown, ScheduleFragment::class.java)
            ProgramStart.await { viewed.toList().filter { "schedulev2" in it.path }.takeIf { it.isNotEmpty() } }
        }
        Thread.sleep(500)
        ProgramStart.idle()
        assertEquals(1, viewed.toList().count { "schedulev2" in it.path })
    }

    /** A content page's screen view (as WebFragment tracks it) carries its page's serial as the objectId. */
    @Test
    fun aContentPageIsViewedWithItsSerial() {
        ProgramStart.start()
        val viewed = viewedScreens()
        val nav = Nav(Uri.parse("/html/1?title=About"))
        ScreenTracker.trackScreenViewAsync(ContentPageScreenView(nav, HtmlPage(nav.contentId)))

        assertEquals(1L, viewed.single { it.name == "content page" }.traits["objectId"])
    }

    /** The screens viewed from now on, as an analytics service the program is handed is told them. */
    private fun viewedScreens(): MutableList<Screen> {
        val viewed = java.util.Collections.synchronizedList(mutableListOf<Screen>())
        val analytics = ProductCore.getInstance().getComponent(ScreenView::class.java)
        analytics.toolbarState.add(object : AnalyticsService {
            override fun identify(user: User?) {}
            override fun track(event: Event) {}
            override fun screen(screen: Screen) { viewed += screen }
            override fun group(trackable: Trackable?) {}
        })
        analytics.toolbarState.show()
        return viewed
    }
}
