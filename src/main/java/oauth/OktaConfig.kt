/*
 * Gathers the identity provider's sign-in options from Settings, reading each one afresh on every
 * access: dialog texts for a failed login, token and SSO-id claim names, and feature switches that
 * default to false. Most members are open so that a subclass can change single values; idParams
 * goes through the open getters, so such changes also reach it.
 */
package oauth

import app.resources.Settings
import app.resources.StringIds

open class OktaConfig {
    open val invalidLoginMessage: String
        get() {
            // Uses the configured text when present, otherwise the bundled invalid-login string;
            // the title and button follow the same rule.
            return Settings.getStringRes(
                "SEMANTICS_okta_invalid_login_message",
                StringIds.invalid_login_message
            )
        }

    val invalidLoginTitle: String
        get() {
            return Settings.getStringRes(
                "SEMANTICS_okta_invalid_login_title",
                StringIds.invalid_login_title
            )
        }

    open val invalidLoginButton: String
        get() {
            return Settings.getStringRes(
                "SEMANTICS_okta_invalid_login_button",
                StringIds.ok
            )
        }


    val jwtAudience: String
        get() {
            return Settings.getStringOrStore("jwt_audience", "api://default")
        }

    open val isPkceEnabled: Boolean
        get() = Settings.getBoolean4("pkce_enabled", false)

    /**
     * OauthPolicyHolder treats a policy as configured only when this and b2cForgotPasswordPolicy
     * are both non-null.
     */
    val b2cPolicy: String?
        get() = Settings.getStringNoDefault("b2c_policy")

    val b2cForgotPasswordPolicy: String?
        get() = Settings.getStringNoDefault("b2c_forgot_password_policy")

    /** Whether a failed sign-in shows its message in a dialog (OktaAuthFlow.shouldShowErrorDialog). */
    open val showsLoginErrors: Boolean
        get() = Settings.getBoolean4("CONFIG_login_show_errors", false)

    open val isLoginWithExternalBrowser: Boolean
        get() = Settings.getBoolean4("CONFIG_login_with_external_browser", false)

    open val isEnableIdTokenSsoId: Boolean
        get() = Settings.getBoolean4("CONFIG_enable_id_token_sso_id", false)

    open val idTokenSsoIdKeyName: String
        get() = Settings.getStringOrStore("API_okta_id_token_sso_id_key_name", "email")

    open val accessTokenSsoIdKeyName: String
        get() = Settings.getStringOrStore("API_okta_access_token_sso_id_key_name", "uid")

    /** The claims that name the SSO id, per token kind, for the identity provider's client. */
    open fun idParams(): Map<String, String> =
        mapOf("id_token" to idTokenSsoIdKeyName, "access_token" to accessTokenSsoIdKeyName)
}
