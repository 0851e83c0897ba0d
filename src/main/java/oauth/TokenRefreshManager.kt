/*
 * Renews the session from the stored refresh token. The token request goes through
 * OAuthTokenRequestFactory, the OktaAuthFlow saves and checks the result, and the callback learns
 * whether the user is still signed in.
 */
package oauth

import android.content.Context
import app.adapter.BooleanCallback
import app.sync.SyncPrefs
import com.github.scribejava.core.model.OAuth2AccessTokenErrorResponse
import proxy.auth.LoginSessionHandler
import java.util.UUID

open class TokenRefreshManager(
    private val context: Context,
    override val attendeeApi: OktaAuthFlow,
) : LoginSessionHandler(attendeeApi) {
    protected open val settings: OAuthSettings = DefaultOAuthSettings()

    /**
     * Built once per instance with a fresh random state and the auth flow's additional parameters,
     * which are then added to every refresh request.
     */
    protected open val requestFactory: OAuthTokenRequestFactory = OAuthTokenRequestFactory(
        OauthEndpoints(settings), settings.clientId,
        settings.clientSecret,
        settings.redirectUri,
        settings.scope,
        UUID.randomUUID().toString(),
        settings.responseType, null,
        null, null,
        authFlow().getAdditionalParams()
    )

    override fun performRefresh(x: BooleanCallback?) {
        try {
            val refToken = SyncPrefs.getPreference("oauth_refresh_token", "") as String
            // Blocks until the token endpoint answers; with no stored token, the empty string is
            // passed on.
            val refreshResponse = requestFactory.refreshAccessToken(refToken)
            val token: OktaRequest? = null
            val idToken = authFlow().extractIdToken(token, refreshResponse)
            authFlow().saveTokens(token, refreshResponse)
            // Signs out when the refreshed credentials are not accepted
            authFlow().authorizeInProxyAPI("", idToken) { loggedIn ->
                if (loggedIn != true) {
                    authFlow().logout()
                }
                x?.onResult(loggedIn)
            }
        } catch (e: OAuth2AccessTokenErrorResponse) {
            authFlow().logout()
            x?.onResult(false)
        }
    }

    fun authFlow(): OktaAuthFlow {
        return attendeeApi
    }

}
