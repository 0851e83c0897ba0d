/*
 * Signs an attendee in by registering a token on the backend and a matching session in
 * UserManager, then drives the game's code paths in the started program: the manual code dialog,
 * the scanner opened from the game's scan button, and two direct GameApi calls. Each test waits on
 * the game actions the backend recorded for attendee 9 and checks the code in their data objects.
 * The program is stopped after every test.
 */
package app.game

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.view.allViews
import androidx.test.core.app.ApplicationProvider
import app.resources.StringIds
import app.favorites.GameDb
import app.sync.SyncPrefs
import app.ui2.BarcodeScannerFragment
import backend.EventBackend
import backend.SponsorshipAndGameEndpoints
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import session.PlatformSession
import scanner.ScanCamera
import session.UserManager
import java.time.Duration

/**
 * Attendee 9 (or the attendee of the serial given) signs in as the login does (LoginRequest: the session it gets goes into
 * UserManager, which keeps its credentials for the selected event); the backend knows the token.
 */
internal fun signInAttendee9(serial: String = "9") {
    // The backend maps token-<serial> to the serial, so requests carrying that token are taken as
    // that attendee.
    EventBackend.get().sessions["token-$serial"] = serial
    // The session carries the token, a 3600-second lifetime, an empty refresh and the user id, and
    // is timed from now, so it stays valid for an hour.
    val session = PlatformSession(JSONObject().put("token", "token-$serial").put("seconds", 3600).put("refresh", "")
        .put("user", JSONObject().put("id", serial)), System.currentTimeMillis())
    // serial.toLong() throws NumberFormatException for a non-numeric serial.
    ProductCore.getInstance().getComponent(UserManager::class.java).setAuthSessions(serial.toLong(), "", listOf(session))
}

/**
 * Game: a code typed into the code dialog (ScannerDialogs' manual entry, ManualCodeSubmitter) is
 * kept as a game action and synced to the backend's game actions for the signed-in attendee (a code
 * the game knows: the seed's game.json).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class GameCodeJobTest {
    @After
    fun stop() = ProgramStart.stop()

    /** The signed-in attendee 9 types a code into the code dialog from the program's start. */
    private fun enterCode(code: String): Activity {
        ProgramStart.acceptTerms()
        val main = ProgramStart.start()
        signInAttendee9()
        ScannerDialogs().showManualCodeDialog(main)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's first EditText is the code field.
        dialog.window!!.decorView.allViews.filterIsInstance<EditText>().first().setText(code)
        // The positive button submits the typed code.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return main
    }

    @Test
    fun game_manualCodeReachesTheBackend() {
        enterCode("BOOTH-42")
        // Waits until the backend has recorded at least one action for attendee 9 and takes the
        // last.
        val sent = ProgramStart.await { EventBackend.get().part(SponsorshipAndGameEndpoints::class.java).actions("9").lastOrNull() }
        assertEquals("BOOTH-42", sent.getJSONObject("data").getString("code"))
    }

    /** A code that the game doesn't know is refused (GameApi reads the reply's "error": the submit failed) and scores nothing. */
    @Test
    fun game_unknownCodeIsRefused() {
        // The failure text is read from the activity enterCode returns, in the app's current
        // language.
        val failed = enterCode("NO-SUCH-CODE").getString(StringIds.codeSubmitFailed)
        ProgramStart.await { ShadowToast.getTextOfLatestToast()?.takeIf { it == failed } }
        // A refused code leaves no recorded action.
        assertEquals(0, EventBackend.get().part(SponsorshipAndGameEndpoints::class.java).actions("9").size)
    }

    /**
     * Game: the bottom bar's scan (ScannerDialogs' chooser, its camera option) opens the scanner; the code that the
     * camera (its stand-in) shows and the attendee taps is submitted as the game shows again and reaches the backend.
     */
    @Test
    fun game_scannedCodeReachesTheBackend() {
        // The camera permission is granted up front, so the scanner opens without asking.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        ProgramStart.acceptTerms()
        val start = ProgramStart.start()
        signInAttendee9()
        ProgramStart.signIn("9")
        SyncPrefs.putPreference("Sync_user_permissions", "{\"action.connections\":1}")
        val main = ProgramStart.route("/game", start)
        ProgramStart.fragment(main, GameFragment::class.java)

        val scan = main.getString(StringIds.game_scan)
        main.window.decorView.allViews.filterIsInstance<Button>().first { it.text.toString() == scan }.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0L)
        val scanner = ProgramStart.follow(ProgramStart.awaitNextStarted(main))
        val preview = ProgramStart.fragment(scanner, BarcodeScannerFragment::class.java).requireView()
        // Puts BOOTH-7 in front of the scanner's camera for the tap to pick up.
        ScanCamera.present("BOOTH-7")
        val time = SystemClock.uptimeMillis()
        // DOWN then UP at the same moment and point (5, 5) make a tap on the preview.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) preview.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 5f, 5f, 0))
        // Advances the main looper's clock by one second, running what the tap scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // the scanner closes; the game under it shows again (resumed)
        ProgramStart.await { scanner.isFinishing.takeIf { it } }

        val sent = ProgramStart.await { EventBackend.get().part(SponsorshipAndGameEndpoints::class.java).actions("9").lastOrNull() }
        assertEquals("BOOTH-7", sent.getJSONObject("data").getString("code"))
    }

    /** Two codes sent one right after the other (the first still on its way) reach the backend once each. */
    @Test
    fun game_twoCodesInARowReachTheBackendOnceEach() {
        ProgramStart.acceptTerms()
        ProgramStart.start()
        signInAttendee9()
        // The second code is sent at once, while the first may still be on its way.
        GameApi.getInstance().trackActionWithData(TrackingEvent.CODE, hashMapOf<String, Any>("code" to "BOOTH-1"))
        GameApi.getInstance().trackActionWithData(TrackingEvent.CODE, hashMapOf<String, Any>("code" to "BOOTH-7"))

        val backend = EventBackend.get().part(SponsorshipAndGameEndpoints::class.java)
        // Waits until the backend holds at least two actions and GameDb has no pending action
        // left.
        ProgramStart.await { backend.actions("9").size.takeIf { it >= 2 && GameDb.queryPendingActions().use { c -> c.count } == 0 } }
        // The extra second and looper drain let any late duplicate send arrive before the final
        // check.
        Thread.sleep(1000)
        ProgramStart.idle()
        // Sorted because the arrival order isn't fixed; a duplicate would make the list longer
        // than two.
        assertEquals(listOf("BOOTH-1", "BOOTH-7"), backend.actions("9").map { it.getJSONObject("data").getString("code") }.sorted())
    }
}
