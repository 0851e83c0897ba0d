/*
 * Exposes the OAuth client configuration by reading each value from Settings on every access, so
 * nothing is cached and later changes show up on the next read. Required values (base URL, client
 * id, authorize and token paths) use !!, so a missing key throws NullPointerException when read;
 * the other values may be null.
 */
package oauth

import app.resources.Settings
import app.resources.StringIds
import org.json.JSONObject

class DefaultOAuthSettings : OAuthSettings {
    override val baseUrl: String
        get() = Settings.getStringNoDefault("base_url")!!

    override val clientId: String
        get() = Settings.getStringNoDefault("client_id")!!

    override val clientSecret: String?
        get() = Settings.getStringNoDefault("client_secret")

    override val additionalParameters: JSONObject?
        get() = Settings.getJsonObjectOr("additional_parameters", null)

    override val redirectUri: String?
        get() = Settings.getStringNoDefault("redirect_uri")

    override val scope: String?
        get() = Settings.getStringNoDefault("scope")

    override val authorizePath: String
        get() = Settings.getStringNoDefault("authorize_path")!!

    override val tokenPath: String
        get() = Settings.getStringNoDefault("token_path")!!

    override val responseType: String?
        get() = Settings.getStringNoDefault("response_type")

    override val cancelUrl: String?
        get() = Settings.getStringNoDefault("AUTH_login_cancel_url")

    override val loginErrorMessage: String
        get() {
            val defMessage = StringIds.login_failed_generic_msg
            // Falls back to the generic login-failure string when no custom message is set.
            return Settings.getStringRes("SEMANTICS_oauth_login_error_message", defMessage)
        }
}
