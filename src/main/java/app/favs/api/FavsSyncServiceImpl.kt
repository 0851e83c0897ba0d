/*
 * Sends a list of favourite items to the proxy API through the provider's client and config, and
 * returns a ProxyFavsResponse. A missing body or a JSON shape mismatch becomes an error response
 * rather than an exception.
 */
package app.favs.api

import com.squareup.moshi.JsonDataException
import app.proxy.api.ProxyApiServiceProvider
import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.pritelor.proxy.favs.data.request.ProxyFavsRequestBody
import com.pritelor.proxy.favs.data.response.ProxyFavsResponse
import java.net.HttpURLConnection

open class FavsSyncServiceImpl(
    private val proxyApiServiceProvider: ProxyApiServiceProvider = ProxyApiServiceProvider()
) : FavsProxyApi {

    override suspend fun fetchFavorites(items: List<ProxyFavsItem>): ProxyFavsResponse {
        // The refresh runs before the API client and config info are read, so the version, event
        // code and SSO values used below are taken after any refresh.
        proxyApiServiceProvider.refreshIfNeeded()

        val proxyApi = this.proxyApiServiceProvider.getProxyApi()
        val configInfo = this.proxyApiServiceProvider.getConfigInfo()

        val response = try {
            val result = proxyApi.addFavorite(
                configInfo.version,
                configInfo.eventCode,
                configInfo.ssoId,
                configInfo.ssoToken,
                ProxyFavsRequestBody(
                    favsList = items
                )
            )
            // A successful reply without a body is reported as HTTP 400 so callers see a non-zero
            // error code; an error reply keeps its own HTTP status.
            result.body()
                ?: ProxyFavsResponse(
                    msg = if (result.isSuccessful) "Missing response body." else "HTTP error " + result.code(),
                    favsList = emptyList(),
                    errorCode = if (result.isSuccessful) HttpURLConnection.HTTP_BAD_REQUEST else result.code()
                )
        } catch (e: JsonDataException) {
            // Only JsonDataException is turned into an error response here, reported as HTTP 400
            // with the parser message. Any other exception propagates to the caller.
            ProxyFavsResponse(
                msg = "Unexpected response format " + e.message,
                favsList = emptyList(),
                errorCode = HttpURLConnection.HTTP_BAD_REQUEST
            )
        }

        return response
    }
}
