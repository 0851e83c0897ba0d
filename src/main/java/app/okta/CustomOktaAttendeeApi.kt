/*
 * Handles the browser redirect of an Okta login and the tokens it yields. handleAuthorizationCode
 * checks the returned authorization result, exchanges its code for tokens off the main thread,
 * verifies the id_token nonce, saves the tokens and then runs a session check whose result closes
 * the login dialog. Every failure before that point closes the dialog with false. saveTokens
 * extends the base storage by writing the access token and the id_token's "sub" claim to
 * SyncPrefs. Refreshing is handed to a lazily built RefreshHelper, which calls back into
 * saveTokens and refreshToken.
 */
package app.okta

import android.content.Context
import android.util.Base64
import android.util.Log
import app.sync.SyncPrefs
import com.github.scribejava.core.model.OAuth2AccessToken
import com.github.scribejava.core.model.OAuth2AccessTokenErrorResponse
import com.github.scribejava.core.oauth.AccessTokenRequestParams
import com.github.scribejava.core.oauth.OAuth20Service
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import oauth.DefaultOAuthSettings
import oauth.OktaAuthFlow
import oauth.OktaRequest
import oauth.TokenRefreshManager
import org.json.JSONObject
import validation.ValidationException
import java.io.IOException

internal class CustomOktaAttendeeApi(private val context: Context) : OktaAuthFlow(DefaultOAuthSettings(),context) {
    /**
     * Built on the first read of authFlow, so the object passed as `this` is fully constructed by
     * then.
     */
    private val refreshHelper by lazy { RefreshHelper(context, this) }

    override fun handleAuthorizationCode(request: OktaRequest, service: OAuth20Service, responseUrl: String) {
        val authResult = authorizeFromUrl(service, responseUrl)
        // A missing result or one from another service ends the flow here with no token request.
        if(authResult == null || !isServiceMatching(service, authResult)) {
            onServiceError(service, responseUrl)
            onFinishWebLoginDialog(false)
            return
        }
        // A result without a code also ends the flow, with no token request.
        val code = authResult.code ?: run {
            failureMessage()
            onFinishWebLoginDialog(false)
            return
        }
        showLoadingState()
        coroutineScope.launch {
            var tokenResponse: OAuth2AccessToken? = null
            try {
                // The blocking token call runs on the IO dispatcher. The PKCE verifier is null
                // when the request has no pkce.
                tokenResponse = withContext(Dispatchers.IO) { service.getAccessToken(AccessTokenRequestParams.create(code).pkceCodeVerifier(request.pkce?.codeVerifier)) }
            } catch (e: OAuth2AccessTokenErrorResponse) {
                onServiceError(service, responseUrl)
                onAuthError(e)
            } catch (e: IOException) {
                Log.e("ExampleOktaAttendeeApi", e.message ?: "issue requesting tokens")
                onServiceError(service, responseUrl)
                onFinishWebLoginDialog(false)
            }
            // After an OAuth2AccessTokenErrorResponse tokenResponse stays null, so nothing below runs.
            tokenResponse?.let {
                // rawResponse is parsed again to get the id_token, which the nonce check needs.
                val idToken = JSONObject(it.rawResponse).getString("id_token")
                try {
                    // A nonce mismatch takes the same failure path as a network error, and the
                    // tokens are not saved.
                    if(!validateNonce(idToken, request.nonce)) {
                        throw ValidationException("Failed to validate nonce")
                    }
                    saveTokens(request, it)
                    // Passing no callback means only onFinishWebLoginDialog receives the session
                    // check result.
                    refreshToken(null)
                } catch (e: ValidationException) {
                    Log.e("ExampleOktaAttendeeApi", e.message ?: "issue validating id_token")
                    onServiceError(service, responseUrl)
                    onFinishWebLoginDialog(false)
                }

            }
        }
    }

    /**
     * The base class stores the tokens first. This override also runs after each refresh, where
     * request is null.
     */
    override fun saveTokens(request: OktaRequest?, tokenResponse: OAuth2AccessToken) {
        super.saveTokens(request, tokenResponse)
        val idToken = JSONObject(tokenResponse.rawResponse).getString("id_token")
        val accessToken = JSONObject(tokenResponse.rawResponse).getString("access_token")
        // userId is null when the id_token has fewer than three dot-separated parts.
        val userId = extractSubject(idToken)
        SyncPrefs.putPreference("external_token", accessToken)
        SyncPrefs.putPreference("external_user_id",userId)
    }

    /**
     * For "h.p.s", parts[1] = "p" is decoded from base64url, parsed as JSON, and its "sub" value
     * is returned. getString throws if the payload has no "sub".
     */
    fun extractSubject(idToken: String): String? {
        val parts = idToken.split('.')
        if (parts.size < 3) return null
        // JWT parts are base64url encoded
        val payload = String(Base64.decode(parts[1], Base64.URL_SAFE), Charsets.UTF_8)
        val json = JSONObject(payload)
        return json.getString("sub")
    }

    /**
     * Every read returns the same lazily created helper.
     */
    override val authFlow: TokenRefreshManager get() {
        return refreshHelper
    }

    fun refreshToken(callback: ((Boolean?) -> Unit)?) {
        checkSessionAllowed { result ->
            onTokenResult(callback, result)
        }
    }

    /**
     * The dialog is finished before the optional callback sees the same result, which may be null.
     */
    private fun onTokenResult(callback: ((Boolean?) -> Unit)?, result: Boolean?) {
        onFinishWebLoginDialog(result)
        if(callback != null) {
            callback(result)
        }
    }
}
