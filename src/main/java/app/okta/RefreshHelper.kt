package app.okta

import android.content.Context
import app.adapter.BooleanCallback
import app.sync.SyncPrefs
import authtoken.AuthException
import authtoken.TokenResponse
import oauth.TokenRefreshManager

internal class RefreshHelper(context: Context, private val api: CustomOktaAttendeeApi) : TokenRefreshManager(context, api) {

    /**
     * Exchanges the stored refresh token, saves the new tokens, then completes the login. Any
     * result other than true logs the user out.
     */
    override fun refresh(callback: BooleanCallback?) {
        try{
            val requestFactory = requestFactory
            val refreshToken = SyncPrefs.getPreference("oauth_refresh_token", "") as String
            val refreshResponse: TokenResponse = requestFactory.refresh(refreshToken)
            api.saveTokens(null, refreshResponse)
            api.refreshToken { result ->
                if (result != true) api.logout()
                callback?.invoke(result)
            }
        }catch (e: AuthException) {
            // A failed exchange logs the user out and reports false.
            api.logout()
            callback?.invoke(false)
        }
    }
}
