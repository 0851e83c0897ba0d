package app.auth.jwt

import com.nimbusds.jose.JOSEException
import com.nimbusds.jose.proc.BadJOSEException
import com.nimbusds.jose.proc.SecurityContext
import com.nimbusds.jwt.JWTClaimsSet
import com.nimbusds.jwt.proc.BadJWTException
import com.nimbusds.jwt.proc.JWTProcessor
import java.text.ParseException

/**
 * Decodes a token with the processor [JwtDecoderBuilder] set up (signature by the issuer's keys,
 * issuer, audience and expiry); any failure is a [BadJWTException].
 */
class ProcessorJwtDecoder(private val processor: JWTProcessor<SecurityContext>) : JwtDecoder {

    @Throws(BadJWTException::class)
    override fun decodeToken(token: String, audience: String): Jwt {
        val claims = process(token)
        if (claims.audience?.contains(audience) != true) throw BadJWTException("Token audience is not $audience")
        return toJwt(token, claims)
    }

    @Throws(BadJWTException::class)
    override fun parseToken(token: String?): Jwt {
        if (token.isNullOrEmpty()) throw BadJWTException("Token cannot be empty")
        return toJwt(token, process(token))
    }

    private fun process(token: String): JWTClaimsSet = try {
        processor.process(token, null)
    } catch (e: ParseException) {
        throw BadJWTException(e.message ?: "Unreadable token", e)
    } catch (e: BadJOSEException) {
        throw BadJWTException(e.message ?: "Rejected token", e)
    } catch (e: JOSEException) {
        throw BadJWTException(e.message ?: "Token not verified", e)
    }

    private fun toJwt(token: String, claims: JWTClaimsSet) =
        DefaultJwt(token, claims.issueTime?.time, claims.expirationTime?.time, claims.claims)
}
