/*
 * Shared test helper: `demo()` sets the auth source to "proxy", rebuilds the sync manager, checks
 * it is a `ProxyAttendeeApi` and logs the demo account in. It blocks through `ProgramStart.await`
 * until the callback reports, and the report must be true. Tests call it after the program has
 * started.
 */
package proxy.auth

import androidx.test.core.app.ApplicationProvider
import app.content.CachePrefs
import app.resources.Settings
import app.sync.AttendeeSyncManager
import com.selbero.azimov.ProgramStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue

/** Signs the demo account in through the proxy (auth_source "proxy"), as the started program does. */
object ProxySignIn {
    fun demo() {
        CachePrefs.getInstance().putString(Settings.cacheKey("auth_source"), "proxy")
        AttendeeSyncManager.clearInstances()
        val proxy = AttendeeSyncManager.getInstance()
        assertTrue(proxy is ProxyAttendeeApi)
        var signedIn: Boolean? = null
        // Answered once the event backend has taken the proxy session too (its login reply kept).
        (proxy as ProxyAttendeeApi).performLogin(ApplicationProvider.getApplicationContext(), "demo@example.org", "demo") { signedIn = it }
        // `await` returns the callback's value once non-null; false fails here instead of hanging.
        assertEquals(true, ProgramStart.await { signedIn })
    }
}
