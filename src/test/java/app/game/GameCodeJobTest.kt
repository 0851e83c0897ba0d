package app.game

import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.view.allViews
import backend.EventBackend
import backend.Part9Endpoints
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import session.PlatformSession
import session.UserManager

/**
 * Attendee 9 signs in as the login does (LoginRequest: the session it gets goes into UserManager,
 * which keeps its credentials for the selected event); the backend knows the token.
 */
internal fun signInAttendee9() {
    EventBackend.get().sessions["token-9"] = "9"
    val session = PlatformSession(JSONObject().put("token", "token-9").put("seconds", 3600).put("refresh", "")
        .put("user", JSONObject().put("id", "9")), System.currentTimeMillis())
    ProductCore.getInstance().getComponent(UserManager::class.java).setAuthSessions(9L, "", listOf(session))
}

/**
 * Game: a code typed into the code dialog (ScannerDialogs' manual entry, ManualCodeSubmitter) is
 * kept as a game action and synced to the backend's game actions for the signed-in attendee.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class GameCodeJobTest {
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun game_manualCodeReachesTheBackend() {
        ProgramStart.acceptTerms()
        val main = ProgramStart.start()
        signInAttendee9()

        ScannerDialogs().showManualCodeDialog(main)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.window!!.decorView.allViews.filterIsInstance<EditText>().first().setText("BOOTH-42")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val sent = ProgramStart.await { EventBackend.get().part(Part9Endpoints::class.java).actions("9").lastOrNull() }
        assertEquals("BOOTH-42", sent.getJSONObject("data").getString("code"))
    }
}
