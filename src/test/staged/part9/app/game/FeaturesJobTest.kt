package app.game

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.action.ActionRegistry
import app.actions.ActionComponent
import app.actions.isEnabled
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import qrcode.QrCodeFragment
import radar.RadarFragment

/**
 * Part 9's features from their routes: the game, the attendee's QR code, the beacon radar, and
 * the action registry that the action rows and take-overs go through.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class FeaturesJobTest {
    @After
    fun stop() = ProgramStart.stop()

    private inline fun <reified T : Fragment> shown(activity: Activity): T? =
        (activity as FragmentActivity).supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<T>().firstOrNull()

    @Test
    fun game_opensWithItsTabs() {
        assertNotNull(shown<GameFragment>(ProgramStart.open("/game")))
    }

    @Test
    fun qrCode_showsTheAttendeesCode() {
        assertNotNull(shown<QrCodeFragment>(ProgramStart.open("/barcode_viewer")))
    }

    @Test
    fun radar_opens() {
        assertNotNull(shown<RadarFragment>(ProgramStart.open("/around_me")))
    }

    @Test
    fun actions_registryIsRegisteredAndRefusesUnknownTypes() {
        ProgramStart.start()
        val registry: ActionRegistry = ProductCore.getInstance().getComponent(ActionComponent::class.java).actionRegistry
        val unknown = object : app.action.Action {
            override val type = app.action.ActionType { "no_such_type" }
            override val model = com.pritelor.core.model.ObjectIdentifier(com.pritelor.core.model.ObjectTypes.session, "1")
        }
        assertFalse(registry.isEnabled(unknown))
    }
}
