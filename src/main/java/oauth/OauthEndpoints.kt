/*
 * Supplies scribejava with the endpoint URLs and the token parser for the configured provider.
 * Every call rereads settings and the policy holder, so a policy stored later changes the URLs and
 * the extractor returned afterwards.
 */
package oauth

import android.net.Uri
import com.github.scribejava.apis.openid.OpenIdJsonTokenExtractor
import com.github.scribejava.core.builder.api.DefaultApi20
import com.github.scribejava.core.extractors.TokenExtractor
import com.github.scribejava.core.model.OAuth2AccessToken
import com.github.scribejava.core.oauth2.clientauthentication.ClientAuthentication
import com.github.scribejava.core.oauth2.clientauthentication.RequestBodyAuthenticationScheme

class OauthEndpoints(private val settings: OAuthSettings) : DefaultApi20() {
    private val baseUrl: String
        get() = settings.baseUrl

    private val policy = OauthPolicyHolder()

    /**
     * The stored policy, or b2cPolicy when none is stored, is appended as raw path segments after
     * the base URL.
     */
    private fun buildPolicyUrl(): String {
        val currentPolicy = policy.getOauthPolicy()
        return Uri.parse(settings.baseUrl).buildUpon()
            .appendEncodedPath(currentPolicy).toString()
    }

    /**
     * With a policy, base URL B, policy P and token path T give B/P/T; without one, B/T.
     * appendEncodedPath keeps any slashes in T as segment separators.
     */
    override fun getAccessTokenEndpoint(): String {
        val baseUri = if (policy.isPolicyConfigured()) {
            val policyUrl = buildPolicyUrl()
            Uri.parse(policyUrl).buildUpon()
        } else {
            Uri.parse(baseUrl).buildUpon()
        }
        return baseUri.appendEncodedPath(settings.tokenPath).toString()
    }

    override fun getAccessTokenExtractor(): TokenExtractor<OAuth2AccessToken> {
        // Policy setups parse tokens with TokenResponseParser; the others use OpenIdJsonTokenExtractor.instance().
        return if (policy.isPolicyConfigured()) {
            TokenResponseParser()
        } else {
            OpenIdJsonTokenExtractor.instance()
        }
    }

    /**
     * Same layout as the token endpoint, ending in authorizePath instead.
     */
    override fun getAuthorizationBaseUrl(): String {
        val baseUri = if (policy.isPolicyConfigured()) {
            val policyUrl = buildPolicyUrl()
            Uri.parse(policyUrl).buildUpon()
        } else {
            Uri.parse(baseUrl).buildUpon()
        }
        return baseUri.appendEncodedPath(settings.authorizePath).toString()
    }

    /**
     * Client credentials are sent in the request body rather than in an Authorization header.
     */
    override fun getClientAuthentication(): ClientAuthentication {
        return RequestBodyAuthenticationScheme.instance()
    }
}
