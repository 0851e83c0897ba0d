package registration

import androidx.test.core.app.ApplicationProvider
import app.content.CachePrefs
import app.content.Event
import app.registration.RegistrationComponent
import app.resources.Settings
import app.sync.AttendeeSyncManager
import backend.EventBackend
import backend.Part3Endpoints
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.core.model.ProductCore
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
import proxy.auth.ProxyAttendeeApi
import registration2.Registration
import registration2.RegistrationStatus

/**
 * Registration: signed in through the proxy (auth_source "proxy"), the registration component of the
 * program registers a session and cancels it again at the proxy API (Part3Endpoints), and reads back
 * what the backend keeps.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class RegistrationJobTest {
    @After
    fun stop() = ProgramStart.stop()

    private fun proxySignIn() {
        CachePrefs.getInstance().putString(Settings.cacheKey("auth_source"), "proxy")
        AttendeeSyncManager.clearInstances()
        val proxy = AttendeeSyncManager.getInstance()
        assertTrue(proxy is ProxyAttendeeApi)
        (proxy as ProxyAttendeeApi).performLogin(ApplicationProvider.getApplicationContext(), "demo@example.org", "demo") { }
        val end = System.currentTimeMillis() + 10_000
        while (proxy.externalToken().isEmpty() && System.currentTimeMillis() < end) { ProgramStart.idle(); Thread.sleep(50) }
    }

    private fun ProxyAttendeeApi.externalToken() = app.sync.SyncPrefs.getPreference("external_token", "") as String

    @Test
    fun registersASessionThenCancelsIt() = runBlocking {
        ProgramStart.start()
        proxySignIn()
        val repository = ProductCore.getInstance().getComponent(RegistrationComponent::class.java).getRegistrationRepositoryInstance()
        val session = ObjectIdentifier(ObjectType("session"), "1")
        val sessionSerial = Event(1L).originalSerial ?: ""
        val backend = EventBackend.get().part(Part3Endpoints::class.java)

        val registered = withContext(Dispatchers.IO) { repository.register(Registration(session, RegistrationStatus.Registered)) }
        assertEquals(RegistrationStatus.Registered, registered.status)
        assertEquals("Registered", backend.registration("demo@example.org", sessionSerial)!!.getString("status"))

        withContext(Dispatchers.IO) { repository.register(Registration(session, RegistrationStatus.NotRegistered)) }
        assertEquals("Cancelled", backend.registration("demo@example.org", sessionSerial)!!.getString("status"))
    }
}
