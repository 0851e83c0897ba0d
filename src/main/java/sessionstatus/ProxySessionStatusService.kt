/*
 * fetchSessionStatuses makes one GET per call. It reads version, event code and sign-in values
 * from the provider's config info, and it builds a new Retrofit client through createRetrofit each
 * time. The Provider is created on the first fetch and reused afterward.
 */
package sessionstatus

import app.proxy.api.ProxyApiServiceProvider
import com.pritelor.proxy.sessionstatus.ProxySessionStatusResponse
import com.pritelor.proxy.sessionstatus.ProxySessionStatusResponse.Data.SessionStatus as RemoteSessionStatus
import java.io.IOException
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

/**
 * The proxy's session status call: the status of each session object of the event.
 */
interface ProxySessionStatusApi {
    /**
     * The leading slash makes Retrofit resolve the path from the host root, dropping any path in
     * the base URL. Retrofit leaves null header values out of the request.
     */
    @GET("/{version}/session_status/{event_code}")
    suspend fun getSessionStatus(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Header("X-EB-sso-id") xEbSsoId: String?,
        @Header("X-EB-sso-token") xEbSsoToken: String?
    ): Response<ProxySessionStatusResponse>
}

/**
 * Session statuses from the proxy (SessionComponentApi.sessionStatus), through the proxy's client,
 * event code and sign-in (ProxyApiServiceProvider); a failed call throws.
 */
open class ProxySessionStatusService : SessionStatusService {
    private val provider by lazy { Provider() }

    override suspend fun fetchSessionStatuses(): List<RemoteSessionStatus> {
        // Runs before getConfigInfo, so the values read next come after any refresh.
        provider.refreshIfNeeded()
        val configInfo = provider.getConfigInfo()
        val response = provider.api().getSessionStatus(configInfo.version, configInfo.eventCode, configInfo.ssoId, configInfo.ssoToken)
        // A Response return type means HTTP errors do not throw, and a non-2xx reply has a null
        // body. So a 401 ends here as an IOException with "HTTP 401", as does a 200 whose data or
        // session_status is null.
        return response.body()?.data?.session_status ?: throw IOException("No session statuses (HTTP ${response.code()})")
    }

    private class Provider : ProxyApiServiceProvider() {
        fun api(): ProxySessionStatusApi = createRetrofit().create(ProxySessionStatusApi::class.java)
    }
}
