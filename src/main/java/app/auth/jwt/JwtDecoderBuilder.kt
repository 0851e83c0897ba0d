package app.auth.jwt

import app.exception.Preconditions
import java.io.IOException
import java.net.URI
import js.n_2
import qs.h_2
import rs.i_2

class JwtDecoderBuilder {
    private var issuer: String? = null
    private var clientId: String? = null
    /**
     * Used unless audience() replaces it. An empty value fails build().
     */
    private var audience: String = "api://default"

    /**
     * No setter exists, so both timeouts stay at 1000.
     */
    private var connectTimeout: Int = 1000
    private var readTimeout: Int = 1000

    private fun String?.requireNonEmpty(message: String) {
        if (this.isNullOrEmpty()) throw IllegalArgumentException(message)
    }

    @Throws(IOException::class)
    fun build(): JwtDecoder {
        // Checked first because the issuer is concatenated straight into the key URL.
        Preconditions.checkIssuer(issuer)
        audience.requireNonEmpty("Audience cannot be empty")

        // A malformed string makes URI.create throw IllegalArgumentException. toURL can throw
        // MalformedURLException, an IOException.
        val keySource = URI.create(issuer + "/v1/keys").toURL()


        val processor = ts.d_2()
        // 50 * 1024 = 51200 is passed after the two timeouts.
        val jwkSource = ps.b_2(keySource, i_2(connectTimeout, readTimeout, 50 * 1024))
        val keySelector = h_2(n_2.B, jwkSource)
        processor.l(keySelector)
        processor.m(ws.b_2(issuer, audience, clientId))
        return ProcessorJwtDecoder(processor)
    }

    /**
     * Drops one trailing "/" so the key URL gets a single slash before "v1/keys".
     */
    fun issuer(issuerUrl: String) = apply { this.issuer = issuerUrl.replace(Regex("/$"), "") }
    fun audience(audience: String) = apply { this.audience = audience }
    fun clientId(clientId: String) = apply { this.clientId = clientId }
}
