package proxy.auth

import app.proxy.api.ProxyApi
import app.proxy.api.ProxyApiServiceProvider
import com.pritelor.proxy.auth.data.request.ProxyAuthRequestBody
import com.pritelor.proxy.auth.data.response.ProxyAuthResponse
import retrofit2.Response

/**
 * Proxy implementation of authentication service that handles login through
 * a proxy API layer using [ProxyApiServiceProvider] and [ProxyApi].
 *
 * @param proxyApiServiceProvider Provider for the proxy API service and configuration
 */
open class ProxyAuthService(
    private val proxyApiServiceProvider: ProxyApiServiceProvider = ProxyApiServiceProvider()
) : AuthService {

    /**
     * Authenticates a user with the provided credentials through the proxy API.
     *
     * @param username The username or identifier for the user
     * @param password The password or credential for the user
     * @return A [AuthService.LoginResponse] containing the authentication result with user ID and token
     */
    override suspend fun login(username: String, password: String): AuthService.LoginResponse {
        val configInfo = proxyApiServiceProvider.getConfigInfo()
        val proxyApi: ProxyApi = proxyApiServiceProvider.getProxyApi()
        val requestBody = ProxyAuthRequestBody(username = username, password = password)
        val response: Response<ProxyAuthResponse> = proxyApi.authenticate(
            eventCode = configInfo.eventCode,
            body = requestBody,
            version = configInfo.version
        )

        // Success reflects only the HTTP status; a 2xx reply can still yield an empty user ID or
        // token.
        val success = response.isSuccessful

        val proxyAuthResponse = response.body()

        // A missing body or data block maps to an empty string, so callers never receive null IDs
        // or tokens.
        val id = proxyAuthResponse?.data?.userId ?: ""
        val token = proxyAuthResponse?.data?.userToken ?: ""

        return AuthService.LoginResponse(
            success = success,
            userId = id,
            userToken = token
        )
    }
}
