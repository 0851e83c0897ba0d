/*
 * Signs an attendee in, then taps session stars and toggles analytics, and polls until Airship's
 * channel tags and privacy manager match. Every poll also requires UAirship.isFlying(), so
 * UAirship.shared() is read only after Airship has taken off.
 */
package app.airship

import android.view.View
import androidx.core.view.allViews
import app.session2.ScreenView
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.ProgramStart
import com.selbero.azimov.view.FavoriteView
import com.urbanairship.UAirship
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import resources.ViewIds

/**
 * Airship tags and events: a session's star, synced on the tap, adds the push channel's tag of a new
 * favourite and removes that of one no longer favoured (the sync reply's FavChange -> PushTagManager ->
 * AirshipTagManager), and the analytics opt-out and opt-in reach Airship's privacy manager
 * (AirshipEventListener, feature 16).
 */
@RunWith(RobolectricTestRunner::class)
class AirshipJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun favouriteStarsAddAndRemoveTheirPushTags() {
        val main = ProgramStart.start()
        ProgramStart.logIn(main)
        val list = ProgramStart.route("/events", main)
        // Re-reads the channel on each call and keeps only the favourite tags, so every poll sees
        // the current set.
        val favouriteTags = { UAirship.shared().channel.tags.filter { it.startsWith("favorite/") }.toSet() }

        // signed in, tapping the stars of S1, then S2, then S2 again: each tap is synced, and the sync's reply changes the tags
        for ((serial, tags) in listOf(1L to setOf("favorite/S1"), 2L to setOf("favorite/S1", "favorite/S2"), 2L to setOf("favorite/S1"))) {
            // A FavoriteView's tag holds its session serial as a Long, so this waits until that
            // session's row is bound.
            ProgramStart.await { list.window.decorView.allViews.filterIsInstance<FavoriteView>().firstOrNull { it.tag == serial } }
                .findViewById<View>(ViewIds.item_favorite_view).performClick()
            ProgramStart.await { (UAirship.isFlying() && favouriteTags() == tags).takeIf { it } }
        }
    }

    @Test
    fun analyticsOptOutAndOptInReachAirship() {
        ProgramStart.start()
        val tracking = ProductCore.getInstance().getComponent(ScreenView::class.java).toolbarState

        // hide and idle run inside each poll, so the opt-out is repeated until Airship reports the
        // feature off; the second wait does the same for show.
        ProgramStart.await { tracking.hide(); ProgramStart.idle(); (UAirship.isFlying() && !UAirship.shared().privacyManager.isEnabled(16)).takeIf { it } }
        ProgramStart.await { tracking.show(); ProgramStart.idle(); UAirship.shared().privacyManager.isEnabled(16).takeIf { it } }
    }
}
