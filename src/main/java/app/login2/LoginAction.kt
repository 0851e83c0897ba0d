package app.login2

import intent.Intent
import validation.LoginScreen

/**
 * Defines the login actions dispatched as intents: start, send or resend a passwordless email with
 * an optional reCAPTCHA token, log in, validate an email, username or password, switch the input
 * screen, and cancel.
 */
sealed class LoginAction : Intent {
    class Start : LoginAction()
    data class SendPasswordlessLoginEmail(val email: String, val resend: Boolean, val recaptchaToken: String? = null) :
        LoginAction()

    data class Login(val username: String, val password: String) : LoginAction()
    data class ValidatePasswordlessLoginEmail(val email: String) : LoginAction()
    data class ValidateUsername(val username: String) : LoginAction()
    data class ValidatePassword(val password: String) : LoginAction()
    data class UpdateInputView(val screen: LoginScreen) : LoginAction()
    class Cancel : LoginAction()

    // Actions without data are equal when they are of the same class
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        /**
         * Start and Cancel rely on this. The data subclasses generate their own property-based
         * equals and hashCode, because this override is not final.
         */
        if (javaClass != other?.javaClass) return false
        return true
    }

    /**
     * Matches equals: all instances of one class share a hash.
     */
    override fun hashCode(): Int = javaClass.hashCode()
}
