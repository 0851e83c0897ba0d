package oauth

import android.content.Context
import app.adapter.BooleanCallback
import app.sync.SyncPrefs
import proxy.auth.LoginSessionHandler
import java.util.UUID

open class TokenRefreshManager(
    private val context: Context,
    private val attendeeApi: OktaAuthFlow,
) : LoginSessionHandler(attendeeApi) {
    protected open val settings: OAuthSettings = DefaultOAuthSettings()

    /**
     * Built once from settings with its own random state; nonce and callbacks stay null.
     */
    protected open val requestFactory: OAuthTokenRequestFactory = OAuthTokenRequestFactory(
        OauthEndpoints(settings), settings.clientId,
        settings.clientSecret,
        settings.redirectUri,
        settings.scope,
        UUID.randomUUID().toString(),
        settings.responseType, null,
        null, null,
        b().additionalParams
    )

    override fun c(x: BooleanCallback?) {
        try {
            // An empty refresh token is still sent when none is stored.
            val refToken = SyncPrefs.getPreference("oauth_refresh_token", "") as String
            val refreshResponse = requestFactory.z(refToken)
            // The access token is null, so only values from the refresh response are used.
            val token: String? = null
            val idToken = b().extractIdToken(token, refreshResponse)
            b().saveTokens(token, refreshResponse)
            // Signs out when the refreshed credentials are not accepted
            b().authorizeWithCredentials("", idToken) { loggedIn ->
                if (loggedIn != true) {
                    b().y0()
                }
                x?.a(loggedIn)
            }
        } catch (e: gm.b_2) {
            // A failed refresh request signs out and reports false.
            b().y0()
            x?.a(false)
        }
    }

    override fun b(): OktaAuthFlow {
        return attendeeApi
    }

}
