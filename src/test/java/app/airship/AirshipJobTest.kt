package app.airship

import analytics.ObserverGroup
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
 * Airship tags and events: a favourite change on the app-event bus tags the push channel
 * (PushTagManager -> AirshipTagManager), and the analytics opt-out and opt-in reach Airship's
 * privacy manager (AirshipEventListener, feature 16).
 */
@RunWith(RobolectricTestRunner::class)
class AirshipJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun favouriteChangeTagsThePushChannel() {
        ProgramStart.start()
        val eventApi = ProductCore.getInstance().getComponent(EventComponent::class.java).eventApi

        // (posted until the tag manager's collector has subscribed: the bus replays nothing)
        ProgramStart.await {
            eventApi.post(AppEvent.FavChange(ObserverGroup(listOf(ObserverGroup.Entry(Event(1))), this)))
            (UAirship.H() && "favorite/S1" in UAirship.M().channel.tags).takeIf { it }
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
