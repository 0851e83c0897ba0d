/*
 * Runs the game screen for an attendee signed in through the login flow, under Robolectric. The
 * terms are accepted, the program is started and logged in, and then /game is routed to. The
 * manual code dialog is then driven by hand through its views. ProgramStart.stop runs after the
 * test and tears down what the start built.
 */
package app.game

import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.view.allViews
import app.resources.StringIds
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The game for an attendee signed in through the program's login, in a JVM of its own: the program's authenticated
 * client (EbApiRequest's, a static) keeps the sign-in of the first test of its JVM.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class GameSignedInJobTest {
    @After
    fun stop() = ProgramStart.stop()

    /**
     * Signed in through the program's login (the seed's account, which may use the game's connections): /game shows
     * the game, not "Game unavailable", and a valid code typed into the code dialog shows its "accepted" toast.
     */
    @Test
    fun game_takesASignedInAttendeesCode() {
        ProgramStart.acceptTerms()
        val start = ProgramStart.start()
        ProgramStart.logIn(start)
        val main = ProgramStart.route("/game", start)
        ProgramStart.fragment(main, GameFragment::class.java)
        // The unavailable message must be absent from the shown strings, which means the game
        // opened with access for this account.
        assertFalse(main.getString(StringIds.game_unavailable) in ProgramStart.visibleTexts(main))

        ScannerDialogs().showManualCodeDialog(main)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The input is found by walking the dialog window's view tree for the first EditText, so
        // the step does not depend on the field's id.
        dialog.window!!.decorView.allViews.filterIsInstance<EditText>().first().setText("BOOTH-1")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The block yields null until the latest toast reads exactly the accepted text for
        // BOOTH-1, so an earlier or different toast never satisfies the wait.
        ProgramStart.await { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Code BOOTH-1 accepted" } }
    }
}
