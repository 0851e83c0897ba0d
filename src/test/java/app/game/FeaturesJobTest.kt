/*
 * Opens each feature by its route inside the running program and checks the screen it lands on,
 * stopping the program after each test. The QR tests first store the attendee's code under
 * pref_qr_code, then check that an image was drawn, either in the routed fragment or in the dialog
 * that the tile's click listener shows in main. The last test builds an action of an unregistered
 * type for session 1 and checks that the registry's isEnabled refuses it.
 */
package app.game

import android.app.AlertDialog
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import app.action.ActionRegistry
import app.actions.ActionComponent
import app.actions.isEnabled
import app.menu.QrCodeMenuItem
import app.resources.ViewIds
import app.sync.SyncPrefs
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import qrcode.QrCodeDialog
import qrcode.QrCodeFragment
import radar.RadarFragment

/**
 * The features that open from their routes: the game, the attendee's QR code, the beacon radar, and
 * the action registry that the action rows and take-overs go through.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class FeaturesJobTest {
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun game_opensWithItsTabs() {
        ProgramStart.fragment(ProgramStart.route("/game", null), GameFragment::class.java)
    }

    @Test
    fun qrCode_showsTheAttendeesCode() {
        ProgramStart.acceptTerms()
        val main = ProgramStart.start()
        SyncPrefs.putPreference("pref_qr_code", "ATTENDEE-9") // kept by the sign-in (LoginRequest)

        // The route asks for a 512 by 512 QR code; a non-null drawable shows the code was rendered
        // into the image view.
        val shown = ProgramStart.fragment(ProgramStart.route("/barcode_viewer?barcode_format=QR_CODE&width=512&height=512", main), QrCodeFragment::class.java)
        assertNotNull(shown.requireView().findViewById<ImageView>(ViewIds.qr_code_image_view).drawable)
    }

    /** The profile's QR tile (QrCodeMenuItem) asks for the QR dialog: the main screen shows it with the attendee's code. */
    @Test
    fun qrCodeDialog_opensFromItsTile() {
        ProgramStart.acceptTerms()
        val main = ProgramStart.start() as FragmentActivity
        ProgramStart.signIn("9")
        SyncPrefs.putPreference("pref_qr_code", "ATTENDEE-9")

        QrCodeMenuItem("My code", "/barcode_viewer?barcode_format=QR_CODE&width=512&height=512").createClickListener(main).onClick(null)

        // Waits until the barcode_viewer fragment's dialog is showing; until then the safe-call
        // chain yields null and the wait continues.
        val dialog = ProgramStart.await { (main.supportFragmentManager.findFragmentByTag("barcode_viewer") as? QrCodeDialog)?.dialog?.takeIf { it.isShowing } }
        // The shadow's view is the one set on the dialog, expected to be the ImageView holding the
        // code.
        assertNotNull((shadowOf(dialog as AlertDialog).view as ImageView).drawable)
    }

    @Test
    fun radar_opens() {
        ProgramStart.fragment(ProgramStart.route("/around_me", null), RadarFragment::class.java)
    }

    @Test
    fun actions_registryIsRegisteredAndRefusesUnknownTypes() {
        ProgramStart.acceptTerms()
        ProgramStart.start()
        val registry: ActionRegistry = ProductCore.getInstance().getComponent(ActionComponent::class.java).actionRegistry
        val unknown = object : app.action.Action {
            // The type's lambda returns a name no action is registered under.
            override val type = app.action.ActionType { "no_such_type" }
            override val model = com.pritelor.core.model.ObjectIdentifier(com.pritelor.core.model.ObjectTypes.session, "1")
        }
        assertFalse(registry.isEnabled(unknown))
    }
}
