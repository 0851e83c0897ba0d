/*
 * Contract for turning token strings into Jwt values, with invalid tokens reported as
 * BadJWTException.
 */
package app.auth.jwt

import com.nimbusds.jwt.proc.BadJWTException

interface JwtDecoder {
    @Throws(BadJWTException::class)
    fun decodeToken(token: String, audience: String): Jwt

    @Throws(BadJWTException::class)
    fun parseToken(token: String?): Jwt
}
