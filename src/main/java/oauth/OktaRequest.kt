package oauth

/**
 * The nonce and pkce stay null unless the caller sets them.
 */
data class OktaRequest(
    val authorizationUrl: String,
    val nonce: String? = null,
    val pkce: jm.b_2? = null
)
