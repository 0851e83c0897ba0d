/*
 * Read-only OAuth client configuration. Base URL, client id, the authorize and token paths and the
 * error message are required; the other values may be null.
 */
package oauth

import org.json.JSONObject

/**
 * The sign-in service's client settings (DefaultOAuthSettings reads them from the app settings).
 */
interface OAuthSettings {
    val baseUrl: String
    val clientId: String
    val clientSecret: String?
    val additionalParameters: JSONObject?
    val redirectUri: String?
    val scope: String?
    val authorizePath: String
    val tokenPath: String
    val responseType: String?
    val cancelUrl: String?
    val loginErrorMessage: String
}
