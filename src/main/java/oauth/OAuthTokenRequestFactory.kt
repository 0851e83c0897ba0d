package oauth

open class OAuthTokenRequestFactory(
    api: OauthEndpoints,
    apiKey: String,
    clientSecret: String?,
    redirectUri: String?, scope: String?,
    state: String?,
    responseType: String?,
    nonce: String?,
    tokenCallback: dm.c_2?,
    errorCallback: dm.b_2?,
    private val additionalParameters: Map<String, String>?
) : hm.a_2(
    api, apiKey,
    clientSecret,
    redirectUri, scope, state, responseType, nonce, tokenCallback, errorCallback
) {
    /**
     * Builds the authorization-code exchange; client_secret and scope are only added when
     * non-null.
     */
    override fun g(code: String): gm.d_2 {
        val config = s()
        val request = gm.d_2(
            config.e(), config.c()
        )
        request.a("client_id", b())
        request.a("code", code)
        request.a("redirect_uri", d())

        c()?.run{
            request.a("client_secret", this)
        }

        f()?.let {
            request.a("scope", it)
        }

        request.a("grant_type", "authorization_code")
        // Extra parameters are added last, after grant_type, and keys are sent as given.
        additionalParameters?.let {
            additionalParameters.keys.forEach { k->
                request.a(k, additionalParameters[k])
            }
        }
        return request
    }

    /**
     * Same shape as the code exchange, but refresh_token is only added when non-null.
     */
    override fun l(refreshToken: String?): gm.d_2 {
        val config = s()
        val request = gm.d_2(
            config.e(), config.c()
        )
        request.a("client_id", b())
        request.a("redirect_uri", d())

        c()?.run{
            request.a("client_secret", this)
        }

        f()?.let {
            request.a("scope", it)
        }

        refreshToken?.run{
            request.a("refresh_token", refreshToken)
        }

        request.a("grant_type", "refresh_token")
        additionalParameters?.let {
            additionalParameters.keys.forEach { k->
                request.a(k, additionalParameters[k])
            }
        }
        return request
    }
}
