package app.airship

import analytics.ObserverGroup
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.content.Event
import app.session2.ScreenView
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.ProgramStart
import com.urbanairship.UAirship
import eventmodule.EventComponent
import events.AppEvent
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Airship tags and events: a favourite change on the app-event bus adds the push channel's tag of a new
 * favourite and removes that of one no longer favoured (PushTagManager -> AirshipTagManager), and the
 * analytics opt-out and opt-in reach Airship's privacy manager (AirshipEventListener, feature 16).
 */
@RunWith(RobolectricTestRunner::class)
class AirshipJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun favouriteChangesAddAndRemoveTheirPushTags() {
        ProgramStart.start()
        val eventApi = ProductCore.getInstance().getComponent(EventComponent::class.java).eventApi
        val context = ApplicationProvider.getApplicationContext<Context>()
        val favouriteTags = { UAirship.M().channel.tags.filter { it.startsWith("favorite/") }.toSet() }

        // favouriting S2, then S3, then unfavouriting S3 (the favourite button's cycle), each change posted as the
        // favourites sync posts it (until the tag manager's collector has subscribed: the bus replays nothing)
        for ((serial, state, tags) in listOf(Triple(2L, 0, setOf("favorite/S2")), Triple(3L, 0, setOf("favorite/S2", "favorite/S3")),
                Triple(3L, 1, setOf("favorite/S2")))) {
            Event(serial).getViewType(context, state)
            ProgramStart.await {
                eventApi.post(AppEvent.FavChange(ObserverGroup(listOf(ObserverGroup.Entry(Event(serial))), this)))
                (UAirship.H() && favouriteTags() == tags).takeIf { it }
            }
        }
    }

    @Test
    fun analyticsOptOutAndOptInReachAirship() {
        ProgramStart.start()
        val tracking = ProductCore.getInstance().getComponent(ScreenView::class.java).toolbarState

        ProgramStart.await { tracking.hide(); ProgramStart.idle(); (UAirship.H() && !UAirship.M().privacyManager.isEnabled(16)).takeIf { it } }
        ProgramStart.await { tracking.show(); ProgramStart.idle(); UAirship.M().privacyManager.isEnabled(16).takeIf { it } }
    }
}
