/*
 * Runs the program's proxy clients against the in-process backend under Robolectric. Each test
 * accepts the terms, starts the program and stops it afterwards. Network calls run on
 * Dispatchers.IO inside runBlocking, off the test thread. The favourites test turns proxy
 * favourites on through the cached config and signs in with the demo account. It then waits for
 * the attendee profile and a favourites sync, and inspects the backend's stored favourites
 * directly, keyed as type:serial.
 */
package app.proxy.api

import app.content.CachePrefs
import app.content.Event
import app.network.ProxyHttpErrorException
import app.resources.Settings
import app.sync.AttendeeSyncManager
import app.sync.FavoriteSyncApi
import backend.EventBackend
import backend.LoginAndProxyEndpoints
import androidx.test.core.app.ApplicationProvider
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.json.JSONObject
import java.io.IOException
import proxy.auth.AuthService
import proxy.auth.ProxyAttendeeApi
import proxy.auth.ProxyAuthService
import proxy.auth.ProxySignIn

/**
 * Proxy services: the program's proxy client (ProxyApiServiceProvider over HttpClientProvider's
 * interceptors: app headers, cluster group, proxy errors) against the backend: a refused call comes
 * back as a ProxyHttpErrorException with the proxy's error code; signed in through ProxyAuthService,
 * the same call answers.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class ProxyServicesJobTest {
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun refusedWithoutSignInAndAnsweredAfterIt() = runBlocking {
        ProgramStart.acceptTerms()
        ProgramStart.start()
        val provider = ProxyApiServiceProvider()
        // getConfigInfo supplies the version and event code used in every proxy path below.
        val info = provider.getConfigInfo()

        val refused = withContext(Dispatchers.IO) {
            // runCatching captures the failure, because this client turns a refused call into an
            // exception instead of returning the response.
            runCatching { provider.getProxyApi().getRegistration(info.version, info.eventCode, "nobody", "none") }.exceptionOrNull()
        }
        assertTrue(refused is ProxyHttpErrorException)
        // The error code is the HTTP status carried as text.
        assertEquals("401", (refused as ProxyHttpErrorException).errorCode)

        val login = withContext(Dispatchers.IO) { ProxyAuthService().login("demo@example.org", "demo") }
        assertTrue(login.success)
        val answered = withContext(Dispatchers.IO) {
            // The same call, now with the id and token from the login, answers 200.
            provider.getProxyApi().getRegistration(info.version, info.eventCode, login.userId, login.userToken)
        }
        assertEquals(200, answered.code())
    }

    /**
     * Favourites through the proxy (CONFIG_proxy_favorites_enabled: the product's ProxyFavoriteSyncApi):
     * a session favourited in the app reaches the proxy by its original serial, and one favourited
     * on another device comes back.
     */
    @Test
    fun favouritesSyncThroughTheProxy() {
        ProgramStart.acceptTerms()
        ProgramStart.start()
        CachePrefs.getInstance().putBoolean(Settings.cacheKey("CONFIG_proxy_favorites_enabled"), true)
        // Only object type e is synced, given as a JSON array.
        CachePrefs.getInstance().putString(Settings.cacheKey("CONFIG_proxy_favorite_types"), "[\"e\"]")
        CachePrefs.getInstance().putBoolean(Settings.cacheKey("CONFIG_proxy_sync_favorites_with_eb"), false)
        ProxySignIn.demo()
        // The attendee list (its database holds the registrations that the reply is merged with); a
        // caller gets false while the start's database update still runs, and asks again.
        var synced: Boolean? = false
        ProgramStart.await {
            // synced has three states: false means ask again, null means a check is in flight, and
            // true means done. A null answer from checkProfile leaves it in flight, while a false
            // one sets it back to false, so the next poll asks again.
            if (synced == false) { synced = null; AttendeeSyncManager.getInstance().checkProfile { if (it != null) synced = it } }
            synced?.takeIf { it }
        }
        FavoriteSyncApi.reset()
        val kept = EventBackend.get().part(LoginAndProxyEndpoints::class.java).favorites("demo@example.org")
        // Session 2 is favourited as if from another device: active "1", status 0, keyed by its
        // original serial.
        kept["e:${Event(2).originalSerial}"] = JSONObject().put("object_id", Event(2).originalSerial)
            .put("generated_at", "2026-12-14T08:00:00Z").put("type", "e").put("active", "1").put("status", 0)

        // The favourite button of session 1.
        Event(1).getViewType(ApplicationProvider.getApplicationContext(), 0)
        // A caller gets false while the start's database update still runs, and asks again.
        var result: Boolean? = false
        // The same three-state polling as above: false asks again, null waits on requestSync's
        // callback, and true ends the wait.
        ProgramStart.await {
            if (result == false) { result = null; FavoriteSyncApi.getInstance().requestSync { result = it } }
            result?.takeIf { it }
        }
        // After the sync, session 1's entry exists on the backend with status 0, the same status
        // the other device's favourite carries.
        assertEquals(0, kept["e:${Event(1).originalSerial}"]!!.getInt("status"))
        // Session 2's favourite from the backend now reads locally through isSelectable.
        assertTrue(Event(2).isSelectable)
    }

    /** A proxy login whose request fails (offline, a timeout) is answered as failed, so its loading dialog ends. */
    @Test
    fun aLoginThatCannotReachTheProxyIsAnsweredAsFailed() {
        ProgramStart.acceptTerms()
        ProgramStart.start()
        // An AuthService whose login always throws, as an unreachable proxy would.
        val offline = object : AuthService {
            override suspend fun login(username: String, password: String): AuthService.LoginResponse = throw IOException("offline")
        }
        var signedIn: Boolean? = null
        ProxyAttendeeApi(offline).performLogin(ApplicationProvider.getApplicationContext(), "demo@example.org", "demo") { signedIn = it }
        // signedIn stays null until the callback runs; it must then be false, not left unanswered.
        assertEquals(false, ProgramStart.await { signedIn })
    }
}
