/*
 * Drives interests through the app's own components after ProgramStart.start(). One test sets an
 * interest in session 3 through the InterestsComponent repository. The other signs in through the
 * app's login, opens the schedule twice and clicks the interest button of session 3's row, found
 * by content descriptions. It then asks the favourites sync until that reports success, and checks
 * the favourite value the event backend received.
 */
package interests

import android.app.Activity
import androidx.core.view.allViews
import androidx.test.core.app.ApplicationProvider
import actions.view.ActionView
import app.action.ActionViewFactory
import app.action.IconSize
import app.actions.ActionComponent
import app.content.Event
import app.sync.AttendeeSyncManager
import app.sync.FavoriteSyncApi
import backend.EventBackend
import backend.FavoritesAndMeetingsEndpoints
import app.interests2.Interest
import app.interests2.InterestStatus
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.core.model.ObjectTypes
import com.pritelor.core.model.ProductCore
import com.pritelor.library.feature.schedule.view.ScheduleFragment
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import interest.action.InterestActionModel
import interests2.InterestActionState
import interests2.InterestsType
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Interests: marking a session as an interest through the interests component that the program
 * registers keeps it as a favourite session; a favourite is unfavourited from its schedule row.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class InterestsJobTest {
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun pickedInterestIsSaved() {
        ProgramStart.start()
        // The repository registered by the app at start.
        val interests = ProductCore.getInstance().getComponent(InterestsComponent::class.java).repository
        // Session 3 is not selectable before the interest is set, and is selectable after it is
        // saved.
        assertFalse(Event(3).isSelectable)

        // setInterest suspends, and runBlocking waits for its result on the test thread.
        val saved = runBlocking {
            interests.setInterest(Interest(ObjectIdentifier(ObjectType("session"), "3"), InterestStatus.Interested))
        }

        assertTrue(saved)
        assertTrue(Event(3).isSelectable)
    }

    /**
     * A favourite session is unfavourited from its row once the schedule is reopened: the row reads the stored
     * favourite (and, while its interest still loads, offers no toggle), and the favourites sync sends value 0.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    fun unfavouritingFromTheReopenedScheduleIsSynced() {
        ProgramStart.acceptTerms()
        val main = ProgramStart.start()
        ProgramStart.logIn(main)
        // The signed-in user's id, used below to look up the favourite stored in the backend.
        val user = AttendeeSyncManager.getInstance().userId.toString()
        Event(3).getViewType(ApplicationProvider.getApplicationContext(), 0)
        // The first schedule is opened, waited for and finished, so the route below builds a new
        // schedule instance.
        ProgramStart.fragment(ProgramStart.route("/schedulev2", main), ScheduleFragment::class.java).requireActivity().finish()

        // Routed from main, which idle() resumed once the first schedule finished.
        val schedule = ProgramStart.route("/schedulev2", main)
        // The remove label shows the row read the favourite, and one click toggles it.
        ProgramStart.await { interestButton(schedule, "Building Event Apps", "Remove session from your interests") }.performClick()
        // The add label confirms the toggle on screen.
        ProgramStart.await { interestButton(schedule, "Building Event Apps", "Add session to your interests") }
        // A caller gets false while the start's database update still runs, and asks again.
        var synced: Boolean? = false
        // synced starts false so the first poll sends a request; null marks one pending and blocks
        // another; a false answer sends again on the next poll, and true ends the wait.
        ProgramStart.await {
            if (synced == false) { synced = null; FavoriteSyncApi.getInstance().requestSync { synced = it } }
            synced?.takeIf { it }
        }
        // A value of 0 in the backend's schedule_list favourite for session 3 means it was
        // removed.
        assertEquals(0, EventBackend.get().part(FavoritesAndMeetingsEndpoints::class.java).favorite(user, "schedule_list", "3")!!.getInt("value"))

        @Suppress("UNCHECKED_CAST")
        val rows = ProductCore.getInstance().getComponent(ActionComponent::class.java).actionRegistry.find(InterestsType)!!
            .getModel() as ActionViewFactory<InterestActionModel>
        val loading = InterestActionModel(Interest(ObjectIdentifier(ObjectTypes.session, "3")), InterestActionState.Loading)
        // A row whose interest is still Loading must hold no view with a content description, so
        // no button is offered.
        assertFalse(ActionView(schedule).apply { viewDefinition = rows.createView(loading, IconSize.Icon) }.allViews.any { it.contentDescription != null })
    }

    /** The interest button of a schedule row, once it carries that label. */
    private fun interestButton(screen: Activity, title: String, label: String) = screen.window.decorView.allViews
        .firstOrNull { it.isShown && it.contentDescription == "$title - Cell" }?.allViews?.filterIsInstance<ActionView>()
        ?.firstOrNull { button -> button.allViews.any { it.contentDescription == label } }
}
