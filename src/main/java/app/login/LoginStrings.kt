/*
 * Supplies login screen text: each getter calls Settings.requireString with a SEMANTICS_ key and
 * an R.string id, and does so on every read rather than once.
 */
package app.login

import app.resources.R
import app.resources.Settings

class LoginStrings {
    /**
     * Companion members are read as LoginStrings.headerTitle, with no instance. Being getters,
     * they repeat the lookup on each access instead of caching a value at class load.
     */
    companion object {
        val headerTitle: String get() = Settings.requireString("SEMANTICS_login_header_title", R.string.login_header_title_event_name)
        val toastEmailSent: String get() = Settings.requireString("SEMANTICS_login_toast_email_successfully_sent", R.string.login_toast_email_successfully_sent)
        val toastEmailResent: String get() = Settings.requireString("SEMANTICS_login_toast_email_successfully_sent", R.string.login_toast_email_successfully_resent)
        val validationEmptyUsername: String get() = Settings.requireString("SEMANTICS_login_validation_empty_username", R.string.login_validation_empty_username)
        val validationEmptyPassword: String get() = Settings.requireString("SEMANTICS_login_validation_empty_password", R.string.login_validation_empty_password)
        val validationEmptyEmail: String get() = Settings.requireString("SEMANTICS_login_validation_empty_email", R.string.login_validation_empty_email)
        val validationInvalidEmail: String get() = Settings.requireString("SEMANTICS_login_validation_invalid_email", R.string.login_validation_invalid_email)
    }
}
