/*
 * Signs an attendee in through AttendeeSyncManager's login dialog, or through the ProgramStart
 * helpers, then checks the local EventBackend's sessions, the stored signing key and the texts on
 * screen. startWithAttendeeLogin writes the auth settings and then clears the manager instances,
 * so the next getInstance builds a LoginForm from those settings. It must run after the program
 * starts and before getInstance. ProgramStart.stop runs after each test.
 */
package app.sync

import android.widget.Button
import androidx.fragment.app.FragmentActivity
import app.api.ApiEndpoint
import app.content.CachePrefs
import app.content.PreferenceStore
import app.resources.ResourceIds2
import app.resources.Settings
import backend.EventBackend
import backend.LoginAndProxyEndpoints
import com.google.android.material.textfield.TextInputLayout
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Attendee login: the program's sync manager (LoginForm) asks for a login, its dialog takes the
 * credentials, LoginRequest signs in at the event backend (v1/live/authenticate, LoginAndProxyEndpoints) and
 * the session is kept; a wrong password is refused.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class AttendeeLoginJobTest {
    @After
    fun stop() = ProgramStart.stop()

    /**
     * Asks the manager for a login and waits for the dialog tagged "login" and its form view (held
     * in scannerView). It then fills in the fixed user name and the given password, taps sign-in,
     * and returns what the callback passed once it has been called.
     */
    private fun signIn(activity: FragmentActivity, password: String): Boolean? {
        var done = false
        var result: Boolean? = null
        AttendeeSyncManager.getInstance().requestAuthentication(activity) { result = it; done = true }
        val dialog = ProgramStart.await { activity.supportFragmentManager.findFragmentByTag("login") as? LoginForm.LoginDialogFragment }
        val form = ProgramStart.await { dialog.scannerView }
        form.findViewById<TextInputLayout>(ResourceIds2.usernameLayout).editText!!.setText("demo@example.org")
        form.findViewById<TextInputLayout>(ResourceIds2.passwordLayout).editText!!.setText(password)
        form.findViewById<Button>(ResourceIds2.signInButton).performClick()
        // takeIf gives null until the callback has set done to true.
        ProgramStart.await { done.takeIf { it } }
        return result
    }

    /** The program with the attendee login (LoginForm: event backend accounts, no magic link). */
    private fun startWithAttendeeLogin(): FragmentActivity {
        val activity = ProgramStart.start() as FragmentActivity
        // The auth source and the magic-link flag go into the cache before clearInstances, so the
        // new manager reads them; the next test checks that it is a LoginForm.
        CachePrefs.getInstance().putString(Settings.cacheKey("auth_source"), "eventbase")
        CachePrefs.getInstance().putBoolean(Settings.cacheKey("CONFIG_login_magic_link_enabled"), false)
        AttendeeSyncManager.clearInstances()
        return activity
    }

    @Test
    fun aWrongPasswordIsRefusedAndTheRightOneSignsIn() {
        val activity = startWithAttendeeLogin()
        assertTrue(AttendeeSyncManager.getInstance() is LoginForm)

        // A wrong password makes the callback pass false and opens no session at the backend.
        assertEquals(false, signIn(activity, "wrong"))
        assertTrue(EventBackend.get().sessions.isEmpty())

        // A refused login can leave the dialog showing; dismissing it lets the next signIn find a
        // fresh dialog under the same tag instead of the old one.
        activity.supportFragmentManager.findFragmentByTag("login")?.let {
            (it as LoginForm.LoginDialogFragment).dismissAllowingStateLoss()
        }
        assertEquals(true, signIn(activity, "demo"))
        // After the right password the manager holds a sync token, and the backend holds exactly
        // one session.
        assertTrue(AttendeeSyncManager.getInstance().hasSyncToken())
        assertEquals(1, EventBackend.get().sessions.size)
    }

    /**
     * Request signing: the login reply's X-Session-Info (the backend's key of that session) is kept
     * as the signing key and dropped at sign-out. This product's environment is empty
     * (ProxyApplication.getEnvironment), so ApiRequestSigner.hasApiKey() stays false and even the
     * secure endpoint (game add-actions) goes out unsigned.
     */
    @Test
    fun theLoginHandsOverTheSigningKeyAndSignOutDropsIt() {
        val activity = startWithAttendeeLogin()
        assertEquals(true, signIn(activity, "demo"))

        // single throws unless exactly one session exists, so a second login would fail here.
        val token = EventBackend.get().sessions.keys.single()
        // The stored key must equal the key the backend holds for that session's token.
        val key = PreferenceStore.getDefault().getString("PREF_EB_API_HMAC_KEY", "")
        assertEquals(EventBackend.get().part(LoginAndProxyEndpoints::class.java).sessionKey(token), key)
        // No auth query parameter appears on the built URL, even for this endpoint.
        assertNull(EbApiRequest.create(ApiEndpoint.action_add_actions).buildUrl().getQueryParameter("auth"))

        // After logout the stored key reads back empty.
        AttendeeSyncManager.getInstance().logout()
        assertEquals("", PreferenceStore.getDefault().getString("PREF_EB_API_HMAC_KEY", ""))
    }

    /** The login answers the seed account's attendee: /my_profile shows its name. */
    @Test
    fun myProfileShowsTheSignedInAttendeesName() {
        ProgramStart.acceptTerms()
        val main = ProgramStart.start()
        // Here the helper logIn signs in, not the dialog in signIn; the name then shows on the
        // routed profile screen.
        ProgramStart.logIn(main)
        val profile = ProgramStart.route("/my_profile?title=My profile", main)
        ProgramStart.fragment(profile, app.ui2.MyProfileFragment::class.java)
        ProgramStart.await { ProgramStart.visibleTexts(profile).takeIf { "Ada Rivers" in it } }
    }

    /** The login answers the seed account's roles (roles_map): /roles lists them. */
    @Test
    fun rolesListsTheSignedInAttendeesRoles() {
        ProgramStart.acceptTerms()
        val main = ProgramStart.start()
        ProgramStart.logIn(main)
        val roles = ProgramStart.route("/roles?title=Roles", main)
        ProgramStart.fragment(roles, app.ui2.RolesListFragment::class.java)
        // Both seed roles must be visible together before the wait ends.
        ProgramStart.await { ProgramStart.visibleTexts(roles).takeIf { it.containsAll(listOf("Speaker", "Volunteer")) } }
    }

    /** Tokens that the backend does not refresh (a stale magic link) leave the attendee without a sync token. */
    @Test
    fun refusedTokensLeaveNoSyncToken() {
        startWithAttendeeLogin()
        var result: Boolean? = null
        var done = false
        // The callback passes false for the stale pair, and no sync token remains.
        AttendeeSyncManager.getInstance().storeTokens("stale-token", "stale-refresh") { result = it; done = true }
        ProgramStart.await { done.takeIf { it } }
        assertEquals(false, result)
        assertFalse(AttendeeSyncManager.getInstance().hasSyncToken())
    }
}
