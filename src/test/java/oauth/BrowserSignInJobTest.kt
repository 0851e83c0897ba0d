package oauth

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import app.content.CachePrefs
import app.resources.ResourceIds2
import app.resources.Settings
import app.sync.AttendeeSyncManager
import app.sync.SyncPrefs
import backend.EventBackend
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Browser sign-in (auth_source "okta"): the sync manager is the program's OktaAuthFlow
 * (CustomOktaAttendeeApi), its sign-in page opens, the attendee signs in at the sign-in service's
 * stand-in (LoginAndProxyEndpoints, /oauth2), the redirect's code is exchanged for tokens (nonce checked),
 * the tokens are kept and the event backend accepts the session; sign-out clears them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class BrowserSignInJobTest {
    @After
    fun stop() = ProgramStart.stop()

    private fun setting(key: String, value: String) = CachePrefs.getInstance().putString(Settings.cacheKey(key), value)

    /** The sign-in service's settings (the backend stand-in's oauth2 endpoints), and the sign-in flow they give. */
    private fun signInService(): AttendeeSyncManager {
        setting("auth_source", "okta")
        setting("base_url", EventBackend.get().baseUrl() + "oauth2")
        setting("client_id", "event-app")
        setting("authorize_path", "v1/authorize")
        setting("token_path", "v1/token")
        setting("redirect_uri", "app.resources:/callback")
        setting("scope", "openid email")
        setting("response_type", "code")
        AttendeeSyncManager.clearInstances()
        return AttendeeSyncManager.getInstance()
    }

    /** The web view's client is handed the sign-in page's redirect, as the web view hands it on. */
    private fun followRedirect(webView: WebView, redirect: String) {
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(redirect)
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
    }

    /** What the sign-in page does when the attendee submits it: the redirect it answers with. */
    private fun submitSignIn(authorizationUrl: String, leaveOut: String? = null): String {
        val uri = Uri.parse(authorizationUrl)
        val fields = (uri.queryParameterNames - leaveOut).associateWith { uri.getQueryParameter(it)!! } +
            mapOf("username" to "demo@example.org", "password" to "demo")
        val connection = URL(authorizationUrl.substringBefore('?')).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { out ->
            out.write(fields.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }.toByteArray())
        }
        assertEquals(302, connection.responseCode)
        return connection.getHeaderField("Location")
    }

    @Test
    fun signsInThroughTheSignInServiceAndKeepsTheTokens() {
        val activity = ProgramStart.start() as FragmentActivity
        val flow = signInService()
        assertTrue(flow is OktaAuthFlow)

        var done = false
        var result: Boolean? = null
        flow.requestAuthentication(activity) { result = it; done = true }
        ProgramStart.idle()
        val webView = ShadowDialog.getLatestDialog().findViewById<WebView>(ResourceIds2.web_view)
        val redirect = submitSignIn(shadowOf(webView).lastLoadedUrl)
        assertTrue(redirect.startsWith("app.resources:/callback?code="))

        followRedirect(webView, redirect)
        ProgramStart.await { done.takeIf { it } }

        assertEquals(true, result)
        assertEquals("demo@example.org", SyncPrefs.getPreference("external_user_id", ""))
        assertTrue((SyncPrefs.getPreference("external_token", "") as String).isNotEmpty())
        assertEquals(1, EventBackend.get().sessions.size)

        flow.logout()
        ProgramStart.idle()
        assertEquals("", SyncPrefs.getPreference("external_user_id", ""))
        // the ID token's expiry goes too, so the signed-out session no longer counts as valid (isTokenExpired)
        assertEquals(0L, SyncPrefs.getPreference("oauth_id_token_expires", 0L))
    }

    /** With sign-in policies set (the stand-in's oauth2 path as the policy), the sign-in's redirect completes the sign-in. */
    @Test
    fun withPoliciesSetTheRedirectCompletesTheSignIn() {
        val activity = ProgramStart.start() as FragmentActivity
        val flow = signInService()
        setting("base_url", EventBackend.get().baseUrl())
        setting("b2c_policy", "oauth2")
        setting("b2c_forgot_password_policy", "oauth2")

        var done = false
        var result: Boolean? = null
        flow.requestAuthentication(activity) { result = it; done = true }
        ProgramStart.idle()
        val webView = ShadowDialog.getLatestDialog().findViewById<WebView>(ResourceIds2.web_view)
        followRedirect(webView, submitSignIn(shadowOf(webView).lastLoadedUrl))
        ProgramStart.await { done.takeIf { it } }

        assertEquals(true, result)
        assertEquals(1, EventBackend.get().sessions.size)
    }

    /** An ID token without the requested nonce (the sign-in service's stand-in adds none when none is sent) fails the sign-in. */
    @Test
    fun anIdTokenWithoutTheNonceFailsTheSignIn() {
        val activity = ProgramStart.start() as FragmentActivity
        val flow = signInService()

        var done = false
        var result: Boolean? = null
        flow.requestAuthentication(activity) { result = it; done = true }
        ProgramStart.idle()
        val webView = ShadowDialog.getLatestDialog().findViewById<WebView>(ResourceIds2.web_view)
        val redirect = submitSignIn(shadowOf(webView).lastLoadedUrl, "nonce")
        followRedirect(webView, redirect)
        ProgramStart.await { done.takeIf { it } }

        assertEquals(false, result)
        assertEquals("", SyncPrefs.getPreference("external_token", ""))
        assertEquals(0, EventBackend.get().sessions.size)
    }
}
