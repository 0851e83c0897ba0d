package app.eventselection

import app.event.EventDTO
import app.event.RefreshResult
import app.event2.EventViewModel
import app.multievent.di.MultiEventModule
import app.multievent.di.MultiEventComponent
import app.session2.ScreenView
import com.pritelor.core.model.AppInfoProvider
import session.UserManager
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import io.reactivex.rxjava3.core.Flowable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.pritelor.multievent.view.MEGActivity
import com.pritelor.multievent.view.list.MEGEventListFragment
import com.pritelor.multievent.view.search.MEGSearchActivity
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import android.app.AlertDialog
import android.content.DialogInterface
import com.pritelor.core.http.json.ExtraAdapter
import org.json.JSONObject

/**
 * Event list and multi-event search: the running program's MultiEventComponent (registered by
 * app.component.AppComponentProvider) loads the cluster guide from the backend, lists the public
 * events, finds them by search (MEGSearchActivity shows the hits), and refuses to open a past event; the
 * "/event_guide" link opens the event picker (MEGActivity and its event list).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class EventListJobTest {
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun theEventListLoadsSearchesAndSelectsEvents() {
        ProgramStart.start()
        val component = ProductCore.getInstance().getComponent(MultiEventComponent::class.java)

        assertTrue(component.getRouter().refreshEventsWithEventRepositoryResult().blockingGet() is RefreshResult.Success)
        val codes = component.getRouter().getEvents().map { it.eventCode }.toList().blockingGet()
        assertTrue(codes.containsAll(listOf("devcon26", "mobile26", "expo25")))

        val found = Flowable.just("mobile").compose(component.createViewModel()).toList().blockingGet()
        assertEquals(listOf("mobile26"), found.map { it.eventCode })

        // the search screen lists what a query finds
        val search = Robolectric.buildActivity(MEGSearchActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 60_000
        while ("Mobile Summit" !in ProgramStart.visibleTexts(search) && System.currentTimeMillis() < end) {
            // the query stream starts on a background thread, so the text is typed again until it is heard
            search.onQueryTextChange("mobile")
            ProgramStart.idle()
            Thread.sleep(300)
        }
        assertTrue(ProgramStart.visibleTexts(search).contains("Mobile Summit"))

        // this product opens one event (controller_flag_enabled is false); with the picker on, a past event is refused
        val product = ProductCore.getInstance()
        val selection = DefaultEventSelectionUseCase(component, product.getComponent(AppInfoProvider::class.java),
            product.getComponent(ScreenView::class.java), product.getComponent(UserManager::class.java), true)
        assertEquals(EventStatus.ErrorPastEvent, selection.loadEvent("expo25").blockingGet())
    }

    @Test
    fun theEventGuideLinkOpensTheEventPicker() {
        ProgramStart.acceptTerms()
        val guide = ProgramStart.open("/event_guide")
        assertTrue("shown: $guide", guide is MEGActivity)
        ProgramStart.fragment(guide, MEGEventListFragment::class.java)
    }

    /**
     * From a screen (a link or menu row, through ActionRouter), "/event_guide" first asks a signed-in attendee to log
     * out (multi-profile); logging out opens the event picker.
     */
    @Test
    fun theEventGuideOpensFromAScreen() {
        ProgramStart.acceptTerms()
        val main = ProgramStart.start()
        ProgramStart.logIn(main)
        ProgramStart.route("/event_guide", main)
        val prompt = ProgramStart.await { ShadowDialog.getLatestDialog() as? AlertDialog }
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val guide = ProgramStart.follow(ProgramStart.awaitNextStarted(main))
        assertTrue("shown: $guide", guide is MEGActivity)
    }

    /** An event of the cluster guide without dates (the guide leaves out its start and end) still makes a row of the event list. */
    @Test
    fun anEventWithoutDatesStillMakesARow() {
        val row = MultiEventModule(androidx.test.core.app.ApplicationProvider.getApplicationContext()).createToolbarProvider().toListItem(EventDTO(name = "Undated", eventCode = "undated"))
        assertEquals("Undated", (row as EventViewModel).title)
    }

    /** An event's "extra" (the cluster guide's free-form object) keeps the objects in its lists as JSON objects. */
    @Test
    fun anEventsExtraKeepsTheObjectsInItsLists() {
        val extra = ExtraAdapter().fromJson("""{"url":"https://x.example/","tabs":[{"name":"Home"}]}""")!!
        assertEquals("Home", JSONObject(extra.payload!!).getJSONArray("tabs").getJSONObject(0).getString("name"))
    }
}
