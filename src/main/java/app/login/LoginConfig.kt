/*
 * Looks up login settings in Settings on every access; the class and both properties are open so
 * subclasses can override them.
 */
package app.login

import app.resources.Settings

open class LoginConfig {
    open val recaptchaWebpath : String
        get() = Settings.requireString("CONFIG_login_recaptcha_webpath", "recaptcha")
    open val isMagicLinkEnabled : Boolean
        get() = Settings.getBoolean("CONFIG_login_magic_link_enabled", false)

}
