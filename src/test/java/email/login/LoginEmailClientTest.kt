/*
 * Runs LoginEmailClient against a local HTTP server that records the last request body and
 * X-Recaptcha-Token header and answers each request with the next status in its queue.
 */
package email.login

import app.auth.SendEmailResult
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginEmailClientTest {
    /**
     * Port 0 lets the system pick a free port, read back through server.address.port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * One status per request in order, both used by the first test: 200, then 429.
     */
    private val statuses = ArrayDeque(listOf(200, 429))
    private var body = ""
    private var token: String? = null

    init {
        server.createContext("/") { exchange ->
            body = exchange.requestBody.readBytes().decodeToString()
            token = exchange.requestHeaders.getFirst("X-Recaptcha-Token")
            // A length of -1 sends no response body.
            exchange.sendResponseHeaders(statuses.removeFirst(), -1)
            exchange.close()
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    private fun client() = LoginEmailClient(OkHttpClient(), "http://127.0.0.1:${server.address.port}/")

    @Test
    fun sendsTheEmailAndReportsSentThenThrottled() {
        // The 200 answer maps to success, and the request body is expected to carry event_code and
        // email as JSON.
        assertEquals(SendEmailResult(success = true), client().sendLoginEmail("EV1", "ann@example.org", "tok").blockingGet())
        assertTrue(body.contains("\"event_code\":\"EV1\"") && body.contains("\"email\":\"ann@example.org\""))
        assertEquals("tok", token)
        // 429 maps to not sent with requestThrottled set; no token is passed here.
        assertEquals(SendEmailResult(success = false, requestThrottled = true), client().sendLoginEmail("EV1", "ann@example.org", null).blockingGet())
    }

    @Test
    fun anUnreachableServerGivesNotSentInsteadOfAnError() {
        val client = client()
        // Stopped before the call, so the connection fails; the client is expected to give an
        // unsuccessful result rather than an error from the Single.
        server.stop(0)
        assertEquals(SendEmailResult(success = false), client.sendLoginEmail("EV1", "ann@example.org", null).blockingGet())
    }
}
