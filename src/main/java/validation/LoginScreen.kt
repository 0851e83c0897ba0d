/*
 * Lists the fixed set of login screens as singleton objects, so screens compare by identity.
 */
package validation

sealed class LoginScreen {
  object LoadingScreen : LoginScreen()
  object EmailScreen : LoginScreen()
  object CredentialsScreen : LoginScreen()
  object WelcomeScreen : LoginScreen()
  object EmailSentScreen : LoginScreen()
  object RecaptchaScreen : LoginScreen()
  object AuthenticatingScreen : LoginScreen()
}
