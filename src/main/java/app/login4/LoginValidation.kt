/*
 * Login input check result; only the invalid case carries a message.
 */
package app.login4

sealed class LoginValidation {
    object Valid : LoginValidation()
    data class Invalid(val validationMessage: String) : LoginValidation()
}
