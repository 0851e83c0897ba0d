package app.proxy.api

import app.network.ProxyHttpErrorException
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
import proxy.auth.ProxyAuthService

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
        ProgramStart.start()
        val provider = ProxyApiServiceProvider()
        val info = provider.getConfigInfo()

        val refused = withContext(Dispatchers.IO) {
            runCatching { provider.getProxyApi().getRegistration(info.version, info.eventCode, "nobody", "none") }.exceptionOrNull()
        }
        assertTrue(refused is ProxyHttpErrorException)
        assertEquals("401", (refused as ProxyHttpErrorException).errorCode)

        val login = withContext(Dispatchers.IO) { ProxyAuthService().login("demo@example.org", "demo") }
        assertTrue(login.success)
        val answered = withContext(Dispatchers.IO) {
            provider.getProxyApi().getRegistration(info.version, info.eventCode, login.userId, login.userToken)
        }
        assertEquals(200, answered.code())
    }
}
