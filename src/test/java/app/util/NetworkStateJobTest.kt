/*
 * Switches the emulated active network between connected and disconnected Wi-Fi and runs the same
 * login through the login form each time. First the program starts, the cached auth source is set
 * and magic-link login is turned off. AttendeeSyncManager's instances are then cleared, so
 * getInstance builds a new one after those settings change. Session counts on the in-process
 * backend show whether a request got through.
 */
package app.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.test.core.app.ApplicationProvider
import app.content.CachePrefs
import app.resources.Settings
import app.sync.AttendeeSyncManager
import app.sync.LoginForm
import backend.EventBackend
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * Network state: with the device offline ApiRequestSigner reports no network and a login is given
 * up at once (nothing reaches the backend); back online the same login goes through.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class NetworkStateJobTest {
    @After
    fun stop() = ProgramStart.stop()

    /**
     * Replaces the shadow ConnectivityManager's active network. Both the detailed state and the
     * connected flag follow the argument, while the network always stays marked available.
     */
    private fun online(connected: Boolean) {
        val manager = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)
        val state = if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED
        shadowOf(manager).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, connected))
    }

    /**
     * Starts performLogin and waits for its callback, then returns the value the callback
     * received.
     */
    private fun login(): Boolean? {
        var done = false
        var result: Boolean? = null
        (AttendeeSyncManager.getInstance() as LoginForm).performLogin(ApplicationProvider.getApplicationContext(), "demo@example.org", "demo") {
            result = it; done = true
        }
        // takeIf turns a false done into null, so await keeps waiting until the callback has run.
        ProgramStart.await { done.takeIf { it } }
        assertTrue(done)
        return result
    }

    @Test
    fun offlineLoginIsGivenUpAndOnlineItSignsIn() {
        ProgramStart.start()
        CachePrefs.getInstance().putString(Settings.cacheKey("auth_source"), "eventbase")
        CachePrefs.getInstance().putBoolean(Settings.cacheKey("CONFIG_login_magic_link_enabled"), false)
        AttendeeSyncManager.clearInstances()
        online(false)
        assertFalse(ApiRequestSigner.isNetworkAvailable())
        // A false result with no session on the backend shows that the offline login ended without
        // any request.
        assertEquals(false, login())
        assertTrue(EventBackend.get().sessions.isEmpty())

        online(true)
        assertTrue(ApiRequestSigner.isNetworkAvailable())
        assertEquals(true, login())
        // Exactly one session exists: the online login's, with nothing left from the offline
        // attempt.
        assertEquals(1, EventBackend.get().sessions.size)
    }
}
