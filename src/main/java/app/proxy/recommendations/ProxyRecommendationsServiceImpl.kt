/*
 * Fetches recommendations from the proxy server for one object type and optional subtype. The
 * provider is refreshed first, then supplies the API service and the config info whose version,
 * event code, SSO id and token go with the request. Two failures return a response with code 400
 * instead of throwing.
 */
package app.proxy.recommendations

import app.proxy.api.ProxyApiServiceProvider
import com.pritelor.proxy.recommendations.ProxyRecommendationsResponse
import com.squareup.moshi.JsonDataException
import retrofit2.Response

/**
 * Recommendations service
 */
open class ProxyRecommendationsServiceImpl(
    private val proxyApiServiceProvider: ProxyApiServiceProvider = ProxyApiServiceProvider()
) : ProxyRecommendationsService {

    /**
     * Sends a http request to the proxy server for recommendations.
     */
    override suspend fun requestRecommendations(
        objectType: String,
        objectSubtype: String?
    ): ProxyRecommendationsResponse {
        proxyApiServiceProvider.refreshIfNeeded()

        val service = proxyApiServiceProvider.getProxyApi()
        val configInfo = proxyApiServiceProvider.getConfigInfo()

        // Only JsonDataException is caught here; other exceptions from the call reach the caller.
        return try {
            // A null subtype is sent as an empty string.
            val response: Response<ProxyRecommendationsResponse> = service.getRecommendations(
                configInfo.version,
                configInfo.eventCode,
                configInfo.ssoId,
                configInfo.ssoToken,
                objectType,
                objectSubtype.orEmpty()
            )
            // Retrofit gives a null body for non-2xx replies, which become this 400 response.
            response.body()
                ?: ProxyRecommendationsResponse("Missing response body.", null, 400)
        } catch (e: JsonDataException) {
            ProxyRecommendationsResponse("Unexpected response format " + e.message, null, 400)
        }
    }
}
