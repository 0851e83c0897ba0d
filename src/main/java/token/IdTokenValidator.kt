/*
 * Checks run in a fixed order: take the id token out of the access token, decode and verify it,
 * then compare nonces. The first failing step throws TokenException.
 */
package token

import app.auth.jwt.JwtDecoderBuilder
import client.HttpClient
import com.github.scribejava.apis.openid.OpenIdOAuth2AccessToken
import com.github.scribejava.core.model.OAuth2AccessToken
import oauth.OktaConfig
import oauth.OktaRequest

/**
 * Checks the id token of a login: signature, issuer and audience through the issuer's keys
 * ([JwtDecoderBuilder]), and the nonce of the [OktaRequest] that started the login.
 */
class IdTokenValidator(private val httpClient: HttpClient, private val config: OktaConfig) {

    /**
     * Built lazily on the first validate call and reused afterwards, so the issuer, audience and
     * client id are read from httpClient and config only once.
     */
    private val decoder by lazy {
        JwtDecoderBuilder()
            .issuer(httpClient.baseUrl)
            .audience(config.jwtAudience)
            .clientId(httpClient.clientId)
            .build()
    }

    /** Returns the validated id token; a missing token or another nonce throws [TokenException]. */
    @Throws(TokenException::class)
    fun validate(request: OktaRequest, accessToken: OAuth2AccessToken): String {
        // Only an OpenID access token carries an id token; any other token type fails here.
        val idToken = (accessToken as? OpenIdOAuth2AccessToken)?.openIdToken
            ?: throw TokenException("No id token")
        val jwt = try {
            decoder.decodeToken(idToken, config.jwtAudience)
        } catch (e: Exception) {
            // Any decoder failure is rethrown as TokenException, keeping the original message when
            // there is one.
            throw TokenException(e.message ?: "Invalid id token")
        }
        // A request without a nonce skips this check; otherwise the claim has to equal it exactly.
        if (request.nonce != null && request.nonce != jwt.claims["nonce"]) {
            throw TokenException("Nonce mismatch")
        }
        return idToken
    }
}
