package app.auth.jwt

interface JwtDecoder {
    @Throws(vs.a_2::class)
    fun decodeToken(token: String, audience: String): Jwt

    /**
     * Unlike decodeToken, this accepts a null token and takes no audience.
     */
    @Throws(vs.a_2::class)
    fun parseToken(token: String?): Jwt
}
