/*
 * Tests the token interceptors against a local HTTP server that records each request's
 * Authorization header and body and answers with statuses taken in turn from a queue (401, then
 * 200). Each test starts the program, signs an attendee in or stores an external token, builds an
 * OkHttpClient with the interceptors and checks either the body the caller reads or what the
 * server received. JUnit makes a new instance per test, so every test gets a fresh server and
 * queue, stopped with the program afterwards.
 */
package http.interceptors

import app.game.signInAttendee9
import app.sync.SyncPrefs
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.ProgramStart
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import session.UserManager

/**
 * Token refresh: a call refused (401) for the signed-in attendee is sent again once the auto login
 * has renewed the session, and the caller reads the answer to that second call.
 */
@RunWith(RobolectricTestRunner::class)
class RefreshTokenInterceptorTest {
    /**
     * Port 0 lets the system pick a free port; requests read it back from server.address.port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * Each request takes the next status, so the first call is refused and its retry gets 200.
     */
    private val statuses = ArrayDeque(listOf(401, 200))
    private val authorizations = mutableListOf<String?>()
    private val bodies = mutableListOf<String>()

    init {
        server.createContext("/") { exchange ->
            authorizations += exchange.requestHeaders.getFirst("Authorization")
            bodies += exchange.requestBody.readBytes().decodeToString()
            val status = statuses.removeFirst()
            val body = if (status == 200) "data".toByteArray() else ByteArray(0)
            // A 200 answers "data" with its length, while any other status passes -1, which
            // HttpServer treats as no response body.
            exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    @After
    fun stop() {
        server.stop(0)
        ProgramStart.stop()
    }

    @Test
    fun aRefusedCallIsAnsweredByItsRetryAfterTheAutoLogin() {
        ProgramStart.acceptTerms()
        ProgramStart.start()
        signInAttendee9()
        val users = ProductCore.getInstance().getComponent(UserManager::class.java)
        val refresh = RefreshTokenInterceptor(users, ProductCore.getInstance().getComponent(AppInfoProvider::class.java),
            AccessTokenInterceptor(users), autoLogin = { true })
        val client = OkHttpClient.Builder().addInterceptor(refresh).build()

        val body = client.newCall(Request.Builder().url("http://127.0.0.1:${server.address.port}/agenda").build())
            .execute().use { it.body!!.string() }
        // "data" is only sent with the queue's second status, so reading it shows the retry's
        // answer reached the caller.
        assertEquals("data", body)
    }

    /** A call that sends a bearer Authorization gets the signed-in attendee's token in it instead. */
    @Test
    fun aBearerAuthorizationCarriesTheAttendeeToken() {
        ProgramStart.acceptTerms()
        ProgramStart.start()
        signInAttendee9()
        val users = ProductCore.getInstance().getComponent(UserManager::class.java)
        val client = OkHttpClient.Builder().addInterceptor(AccessTokenInterceptor(users)).build()
        // Drops the 401 so the single request here is answered with 200.
        statuses.removeFirst()

        client.newCall(Request.Builder().url("http://127.0.0.1:${server.address.port}/agenda")
            .header("Authorization", "Bearer old-token").build()).execute().close()
        // One entry shows that only one request reached the server and that it carried no
        // "old-token".
        assertEquals(listOf("Bearer token-9"), authorizations)
    }

    /** With an external token kept, a multipart form (as the app's form requests are) is sent as it was built. */
    @Test
    fun aMultipartFormIsSentAsBuiltWithAnExternalToken() {
        ProgramStart.acceptTerms()
        ProgramStart.start()
        SyncPrefs.putPreference("external_token", "external-1")
        val users = ProductCore.getInstance().getComponent(UserManager::class.java)
        val client = OkHttpClient.Builder().addInterceptor(AccessTokenInterceptor(users)).build()
        statuses.removeFirst()
        val form = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("name", "Ada").build()
        // The same form object is written out once here, so its boundary is the same as when
        // OkHttp sends it, and the bodies can be compared as text.
        val built = Buffer().also { form.writeTo(it) }.readUtf8()

        client.newCall(Request.Builder().url("http://127.0.0.1:${server.address.port}/profile").post(form).build()).execute().close()
        assertEquals(listOf(built), bodies)
    }
}
