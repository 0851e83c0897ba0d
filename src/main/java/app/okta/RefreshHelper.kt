/*
 * Refreshes the session with the stored "oauth_refresh_token", which defaults to "". The new
 * tokens are saved through the api with no request, and a session check then follows. A check
 * result other than true, or a token error response, logs the user out.
 */
package app.okta

import android.content.Context
import app.adapter.BooleanCallback
import app.sync.SyncPrefs
import com.github.scribejava.core.model.OAuth2AccessToken
import com.github.scribejava.core.model.OAuth2AccessTokenErrorResponse
import oauth.TokenRefreshManager

internal class RefreshHelper(context: Context, private val api: CustomOktaAttendeeApi) : TokenRefreshManager(context, api) {

    override fun performRefresh(callback: BooleanCallback?) {
        try{
            val requestFactory = requestFactory
            val refreshToken = SyncPrefs.getPreference("oauth_refresh_token", "") as String
            val refreshResponse: OAuth2AccessToken = requestFactory.refreshAccessToken(refreshToken)
            api.saveTokens(null, refreshResponse)
            // The caller's callback runs only after logout, if logout is needed.
            api.refreshToken { result ->
                if (result != true) api.logout()
                callback?.onResult(result)
            }
        }catch (e: OAuth2AccessTokenErrorResponse) {
            api.logout()
            callback?.onResult(false)
        }
    }
}
