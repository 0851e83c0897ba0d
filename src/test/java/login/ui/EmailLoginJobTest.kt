/*
 * Robolectric tests of the email login dialog. `showLogin` turns magic link on, sets the auth
 * source and rebuilds the sync manager. It then starts authentication, so every test begins with
 * the dialog on its way and the sign-in callback writing into `signedIn`. Each step polls through
 * `await`, which advances the main looper and retries until a value is non-null.
 * `sendAfterAWrongAddress` takes two tests through a refused address and then a sent one. The
 * tests check the outcome against what the event backend recorded: the login emails it received
 * and the sessions it holds.
 */
package login.ui

import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import app.content.CachePrefs
import app.resources.Settings
import app.sync.AttendeeSyncManager
import app.sync.LoginController
import backend.EventBackend
import backend.LoginAndProxyEndpoints
import com.google.android.material.textfield.TextInputLayout
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URL
import java.time.Duration
import resources.R

/**
 * Email login (magic link on): AttendeeSyncManager.requestAuthentication -> LoginController ->
 * LoginV2DialogFragment -> PartialLoginViewModel (DefaultAppFactory from ContactModule), against the
 * event backend stand-in (and its recaptcha stand-in).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class EmailLoginJobTest {
    private lateinit var activity: FragmentActivity
    /**
     * Null until the callback passed to `requestAuthentication` runs, so `await { signedIn }`
     * keeps polling until sign-in has finished either way.
     */
    private var signedIn: Boolean? = null

    @Before
    fun showLogin() {
        activity = ProgramStart.start() as FragmentActivity
        // Both settings are written before the instances are cleared and rebuilt, so the manager
        // that `getInstance` returns is created after them.
        CachePrefs.getInstance().putBoolean(Settings.cacheKey("CONFIG_login_magic_link_enabled"), true)
        CachePrefs.getInstance().putString(Settings.cacheKey("auth_source"), "eventbase")
        // Drops any manager kept from before, so `getInstance` builds a new one and the
        // `LoginController` check applies to it.
        AttendeeSyncManager.clearInstances()
        val manager = AttendeeSyncManager.getInstance()
        assertTrue(manager is LoginController)
        manager.requestAuthentication(activity) { signedIn = it }
    }

    @After
    fun stop() = ProgramStart.stop()

    /**
     * Each round advances the main looper's clock by 50 ms and sleeps 50 ms of real time, then
     * returns the first non-null result. A Boolean check must map false to null through `takeIf`,
     * or the first round would return. After 60 s of wall time it fails with an `AssertionError`.
     */
    private fun <T> await(what: () -> T?): T {
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end) {
            // The looper's clock is moved on too, so that the panels' slide animations end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            what()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    /**
     * Polls until a fragment tagged "login" exists and has inflated its view.
     */
    private fun dialogView(): View = await {
        (activity.supportFragmentManager.findFragmentByTag("login") as? LoginV2DialogFragment)?.view
    }

    private fun View.shows(id: Int) = await { findViewById<View>(id).takeIf { it.visibility == View.VISIBLE } }

    /**
     * A wrong address is refused, then the good one is sent and the e-mail sent panel shows. The address is checked
     * once typing pauses, and a late check clears the address that a recaptcha's request sends: the request goes
     * once the typed address has been checked.
     */
    private fun sendAfterAWrongAddress(): View {
        val root = dialogView()
        root.shows(R.id.magic_link_container)
        root.findViewById<EditText>(R.id.passwordless_username).setText("not-an-email")
        // A non-null error text on the layout means the address was refused.
        await { root.findViewById<TextInputLayout>(R.id.til_passwordless_username).error }
        root.findViewById<EditText>(R.id.passwordless_username).setText("demo@example.org")
        // `await` returns the enabled button itself, so the click goes to the same view the check
        // saw.
        await { root.findViewById<View>(R.id.request_magic_link_button).takeIf { it.isEnabled } }.performClick()
        root.shows(R.id.email_sent_container)
        return root
    }

    @Test
    fun wrongEmailIsRefusedAndAGoodOneGetsTheLink() {
        sendAfterAWrongAddress()
        // `last()` is the most recent request the backend took, which must carry the good address,
        // not the refused one.
        val sent = EventBackend.get().part(LoginAndProxyEndpoints::class.java).loginEmails()
        assertEquals("demo@example.org", sent.last().getString("email"))
    }

    @Test
    fun aThrottledRequestGoesThroughTheRecaptcha() {
        val root = sendAfterAWrongAddress()
        val backend = EventBackend.get().part(LoginAndProxyEndpoints::class.java)
        // The backend throttles the fourth email to one address: the recaptcha page opens instead.
        repeat(3) {
            val before = backend.loginEmails().size
            root.findViewById<View>(R.id.did_not_receive_button).performClick()
            // `it` runs 0, 1, 2; only the first two rounds wait for the count to grow past
            // `before`.
            if (it < 2) await<Boolean> { (backend.loginEmails().size > before).takeIf { sent -> sent } }
        }
        root.shows(R.id.webview_container)
        val webView = root.findViewById<WebView>(R.id.webview_recaptcha)
        // Fetches over HTTP the page the WebView was last told to load, as text.
        val page = URL(shadowOf(webView).lastLoadedUrl).openStream().use { it.readBytes().toString(Charsets.UTF_8) }
        // The first href on the page is taken as the solved link, and its query carries the token.
        val solved = Regex("href=\"([^\"]+)\"").find(page)!!.groupValues[1]
        // True means the WebView client handles the link itself instead of letting the WebView
        // load it.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, solved))
        val token = Uri.parse(solved).getQueryParameter("token")
        // Waits until the last recorded email carries the token from the solved link, that is, the
        // request sent again after the recaptcha.
        await { backend.loginEmails().lastOrNull()?.takeIf { it.getString("recaptcha_token") == token } }
        // Three plain requests plus the one sent with the token.
        assertEquals(4, backend.loginEmails().size)
    }

    @Test
    fun credentialsSignInAndTheDialogCloses() {
        val root = dialogView()
        root.shows(R.id.magic_link_container)
        root.findViewById<View>(R.id.sign_in_button).performClick()
        root.shows(R.id.username_password_container)
        root.findViewById<EditText>(R.id.username).setText("demo@example.org")
        root.findViewById<EditText>(R.id.password).setText("demo")
        await { root.findViewById<View>(R.id.login_button).takeIf { it.isEnabled } }.performClick()
        // `await` returns once the callback has run; true means sign-in succeeded.
        assertEquals(true, await { signedIn })
        // Returns true once the "login" fragment is gone; null while it is still there keeps the
        // polling going.
        await { activity.supportFragmentManager.findFragmentByTag("login").let { if (it == null) true else null } }
        assertNotNull(EventBackend.get().sessions.values.firstOrNull())
    }
}
