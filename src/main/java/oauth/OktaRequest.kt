/*
 * Holds an authorization URL with its optional nonce and PKCE values.
 */
package oauth

import com.github.scribejava.core.pkce.PKCE

data class OktaRequest(
    val authorizationUrl: String,
    val nonce: String? = null,
    val pkce: PKCE? = null
)
