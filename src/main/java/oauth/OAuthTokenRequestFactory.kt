/*
 * Builds the token-endpoint requests itself, writing client credentials, scope and grant type as
 * plain request parameters. The code exchange and the refresh follow the same steps: take the verb
 * and URL from the OauthEndpoints api, add the shared fields, then append every entry of
 * additionalParameters last.
 */
package oauth

import com.github.scribejava.core.model.OAuth2AccessToken
import com.github.scribejava.core.model.OAuthAsyncRequestCallback
import com.github.scribejava.core.model.OAuthRequest
import com.github.scribejava.core.oauth.AccessTokenRequestParams
import com.github.scribejava.core.oauth.OAuth20Service

open class OAuthTokenRequestFactory(
    api: OauthEndpoints,
    apiKey: String,
    clientSecret: String?,
    redirectUri: String?, scope: String?,
    state: String?,
    responseType: String?,
    nonce: String?,
    tokenCallback: OAuthAsyncRequestCallback<OAuth2AccessToken>?,
    errorCallback: OAuthAsyncRequestCallback<OAuth2AccessToken>?,
    private val additionalParameters: Map<String, String>?
) : OAuth20Service(
    api, apiKey,
    clientSecret,
    redirectUri, scope, responseType, null, null, null, null
) {
    override fun createAccessTokenRequest(params: AccessTokenRequestParams): OAuthRequest {
        val code = params.code
        val config = getApi()
        val request = OAuthRequest(
            config.accessTokenVerb, config.accessTokenEndpoint
        )
        // Client id, code and redirect URI are always added; the secret and scope are added only
        // when set.
        request.addParameter("client_id", apiKey)
        request.addParameter("code", code)
        request.addParameter("redirect_uri", callback)

        apiSecret?.run{
            request.addParameter("client_secret", this)
        }

        defaultScope?.let {
            request.addParameter("scope", it)
        }

        request.addParameter("grant_type", "authorization_code")
        // Extra entries are appended after grant_type, so a key that repeats a standard name such
        // as scope is sent twice rather than replacing the earlier value.
        additionalParameters?.let {
            additionalParameters.keys.forEach { k->
                request.addParameter(k, additionalParameters[k])
            }
        }
        return request
    }

    /**
     * Sends defaultScope, not the scope argument. A null refreshToken leaves out the refresh_token
     * parameter, while grant_type is still refresh_token.
     */
    override fun createRefreshTokenRequest(refreshToken: String?, scope: String?): OAuthRequest {
        val config = getApi()
        val request = OAuthRequest(
            config.accessTokenVerb, config.accessTokenEndpoint
        )
        request.addParameter("client_id", apiKey)
        request.addParameter("redirect_uri", callback)

        apiSecret?.run{
            request.addParameter("client_secret", this)
        }

        defaultScope?.let {
            request.addParameter("scope", it)
        }

        refreshToken?.run{
            request.addParameter("refresh_token", refreshToken)
        }

        request.addParameter("grant_type", "refresh_token")
        additionalParameters?.let {
            additionalParameters.keys.forEach { k->
                request.addParameter(k, additionalParameters[k])
            }
        }
        return request
    }
}
