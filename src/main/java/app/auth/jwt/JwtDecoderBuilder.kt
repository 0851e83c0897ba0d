/*
 * Configures and builds a JwtDecoder that verifies RS256-signed tokens with keys fetched from the
 * issuer's key endpoint. The setters chain on the same builder, and build reads their current
 * values, so issuer must be set before build is called.
 */
package app.auth.jwt

import app.exception.Preconditions
import java.io.IOException
import java.net.URI
import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.jwk.source.RemoteJWKSet
import com.nimbusds.jose.proc.JWSVerificationKeySelector
import com.nimbusds.jose.proc.SecurityContext
import com.nimbusds.jose.util.DefaultResourceRetriever
import com.nimbusds.jwt.JWTClaimsSet
import com.nimbusds.jwt.proc.DefaultJWTClaimsVerifier
import com.nimbusds.jwt.proc.DefaultJWTProcessor

class JwtDecoderBuilder {
    private var issuer: String? = null
    private var clientId: String? = null
    private var audience: String = "api://default"

    /**
     * Connect and read timeouts used when fetching keys, in milliseconds.
     */
    private var connectTimeout: Int = 1000
    private var readTimeout: Int = 1000

    private fun String?.requireNonEmpty(message: String) {
        if (this.isNullOrEmpty()) throw IllegalArgumentException(message)
    }

    @Throws(IOException::class)
    fun build(): JwtDecoder {
        Preconditions.checkIssuer(issuer)
        audience.requireNonEmpty("Audience cannot be empty")

        val keySource = URI.create(issuer + "/v1/keys").toURL()


        val processor = DefaultJWTProcessor<SecurityContext>()
        // The retriever refuses key documents larger than 50 * 1024 = 51200 bytes.
        val jwkSource = RemoteJWKSet<SecurityContext>(keySource, DefaultResourceRetriever(connectTimeout, readTimeout, 50 * 1024))
        // Only tokens with an RS256 header get a candidate key; tokens signed any other way fail
        // key selection.
        val keySelector = JWSVerificationKeySelector(JWSAlgorithm.RS256, jwkSource)
        processor.jwsKeySelector = keySelector
        // The issuer must match exactly and the audience must hold the expected one; expiry is checked too.
        processor.jwtClaimsSetVerifier = DefaultJWTClaimsVerifier(audience, JWTClaimsSet.Builder().issuer(issuer).build(), null)
        return ProcessorJwtDecoder(processor)
    }

    fun issuer(issuerUrl: String) = apply { this.issuer = issuerUrl.replace(Regex("/$"), "") }
    fun audience(audience: String) = apply { this.audience = audience }
    fun clientId(clientId: String) = apply { this.clientId = clientId }
}
