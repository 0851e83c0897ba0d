/*
 * Carries a raw token string, optional issue and expiry times, and its claims.
 */
package app.auth.jwt

data class DefaultJwt(
    val tokenValue: String,
    val issuedAt: Long?,
    val expiresAt: Long?,
    override val claims: Map<String, Any>
) : Jwt
