/*
 * Drives the proxy registration API end to end against the in-process EventBackend, which starts
 * before each test and stops after it. The client is plain OkHttp plus Moshi with Kotlin
 * reflection. A test signs in with the backend's demo account, then passes the returned user id
 * and token to every registration call. The version and event code path parts are v1 and demo
 * throughout.
 */
package app.proxy.api

import androidx.test.core.app.ApplicationProvider
import backend.EventBackend
import com.pritelor.proxy.auth.data.request.ProxyAuthRequestBody
import com.pritelor.proxy.registration.request.ProxyRegistrationDropSwapRequest
import com.pritelor.proxy.registration.request.ProxyRegistrationRequest
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Registrations through the proxy API (as ProxyApiServiceProvider builds it) against the backend.
 */
@RunWith(RobolectricTestRunner::class)
class ProxyRegistrationTest {
    /**
     * Kept as a field because RegistrationApiImpl needs the Retrofit instance to read error
     * bodies.
     */
    private lateinit var retrofit: Retrofit
    private lateinit var api: ProxyApi

    @Before
    fun up() {
        val backend = EventBackend.start(ApplicationProvider.getApplicationContext())
        // The base URL ends in proxy/ so that Retrofit's relative paths resolve beneath it;
        // Retrofit also requires the trailing slash.
        retrofit = Retrofit.Builder()
            .client(OkHttpClient())
            .baseUrl(backend.baseUrl() + "proxy/")
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
            .build()
        api = retrofit.create(ProxyApi::class.java)
    }

    @After
    fun down() = EventBackend.stop()

    @Test
    fun aSignedInAttendeeRegistersThenSwapsSessions() = runBlocking {
        // The !! chain makes a failed sign-in fail the test at once, instead of passing nulls on
        // to later calls.
        val auth = api.authenticate("v1", "demo", ProxyAuthRequestBody("demo@example.org", "demo")).body()!!.data!!
        val id = auth.userId!!
        val token = auth.userToken!!

        // Registers session s1, leaving the third field null.
        val registered = api.updateRegistration("v1", "demo", "register", id, token,
            ProxyRegistrationRequest(data = ProxyRegistrationRequest.Data("s1", "session", null))).body()!!
        assertEquals("Registered", registered.registration?.status)

        // A single call both adds s2 and removes s1.
        val swapped = api.dropSwapRegistration("v1", "demo", id, token, ProxyRegistrationDropSwapRequest(data = ProxyRegistrationDropSwapRequest.Data(
            add = listOf(ProxyRegistrationDropSwapRequest.Item("s2", "session", null)),
            remove = listOf(ProxyRegistrationDropSwapRequest.Item("s1", "session", null))))).body()!!.data
        // added is listed before removed, so the expected order is s2 registered, then s1
        // cancelled.
        assertEquals(listOf("s2" to "Registered", "s1" to "Cancelled"), (swapped.added + swapped.removed).map { it.objectId to it.status })

        val all = api.getRegistration("v1", "demo", id, token).body()!!.data!!.registrations!!
        // The cancelled s1 stays in the full list with its new status, next to the registered s2.
        assertEquals(mapOf("s1" to "Cancelled", "s2" to "Registered"), all.associate { it.objectId to it.status })
    }

    @Test
    fun aRefusedCallIsReadFromItsErrorBody() = runBlocking {
        // With an unknown user and token the backend answers 401, and Retrofit returns that
        // Response rather than throwing.
        val response = api.getRegistration("v1", "demo", "nobody", "no-token")
        assertEquals(401, response.code())
        // RegistrationApiImpl parses the refused response's error body into an error code and a
        // message.
        val error = RegistrationApiImpl(retrofit).getRegistration(response)!!
        assertEquals(401 to "Not signed in", error.errorCode to error.msg)
    }
}
