/*
 * Parses the redirect URL only, and sends nothing over the network.
 */
package token

import android.net.Uri
import com.github.scribejava.apis.openid.OpenIdOAuth2AccessToken
import com.github.scribejava.core.exceptions.OAuthException
import com.github.scribejava.core.model.OAuth2AccessToken
import oauth.OAuthSettings

/** Reads the tokens of an implicit-flow redirect (the URL fragment) for [settings]' client. */
class TokenClient(private val settings: OAuthSettings) {

    @Throws(OAuthException::class)
    fun parseToken(responseUrl: String): OAuth2AccessToken {
        // A URL without a fragment is parsed as empty, so it ends in the no-token error below.
        val fragment = Uri.parse(responseUrl).encodedFragment ?: ""
        // Prefixing a question mark lets the fragment be read with Uri's query parameter parser.
        val params = Uri.parse("?$fragment")
        // An error in the redirect wins over any token in it, and error_description, when present,
        // becomes the message.
        params.getQueryParameter("error")?.let {
            throw OAuthException(params.getQueryParameter("error_description") ?: it)
        }
        val idToken = params.getQueryParameter("id_token")
        // Falls back to the id token as the access token when the redirect carries only an
        // id_token.
        val accessToken = params.getQueryParameter("access_token") ?: idToken
            ?: throw OAuthException("No token in the redirect of ${settings.clientId}")
        // A missing or non-numeric expires_in becomes null rather than failing, and the raw
        // fragment is kept as the response text.
        return OpenIdOAuth2AccessToken(
            accessToken,
            params.getQueryParameter("token_type"),
            params.getQueryParameter("expires_in")?.toIntOrNull(),
            params.getQueryParameter("refresh_token"),
            params.getQueryParameter("scope"),
            idToken,
            fragment
        )
    }
}
