/*
 * Defines each login state transition as a reducer that builds a fresh LoginViewState from the
 * previous one. Each action names the previous fields it copies, and any field it leaves out falls
 * back to the LoginViewState default, so actions also reset inputs, errors and flags. Only
 * ConfigLoaded replaces the config, and every other action carries it over.
 */
package validation

import app.auth.AuthConfig
import mvi.StateReducer
import validation.LoginScreen.AuthenticatingScreen
import validation.LoginScreen.EmailSentScreen
import validation.LoginScreen.LoadingScreen
import validation.LoginScreen.RecaptchaScreen

sealed class LoginAction : StateReducer<LoginViewState>() {
  data class ConfigLoaded(
    val config: AuthConfig,
    val newScreen: LoginScreen
  ) : LoginAction() {
    /**
     * Discards every previous field, including the input results, sentEmail and error, and keeps
     * only the new screen and config.
     */
    override fun reduce(previousState: LoginViewState): LoginViewState =
      LoginViewState(viewScreen = newScreen, config = config)
  }

  data class Screen(
    val newScreen: LoginScreen,
    val error: Throwable? = null
  ) : LoginAction() {
    /**
     * Carries the inputs and sentEmail over but resets emailResent and inputDisabled. The
     * in-progress flag is true only for AuthenticatingScreen, and the error is replaced by the
     * given one, so a null error clears an earlier error.
     */
    override fun reduce(previousState: LoginViewState): LoginViewState =
      LoginViewState(
        viewScreen = newScreen,
        config = previousState.config,
        emailInputState = previousState.emailInputState,
        usernameInputState = previousState.usernameInputState,
        passwordInputState = previousState.passwordInputState,
        authenticationAttemptInProgress = newScreen == AuthenticatingScreen,
        sentEmail = previousState.sentEmail,
        error = error
      )
  }

  data class EmailSent(
    val email: String,
    val resent: Boolean
  ) : LoginAction() {
    /**
     * Resets the input results, error and disabled flag, and records the address and whether it
     * was a resend.
     */
    override fun reduce(previousState: LoginViewState): LoginViewState =
      LoginViewState(
        viewScreen = EmailSentScreen,
        config = previousState.config,
        sentEmail = email,
        emailResent = resent
      )
  }

  data class RecaptchaChallenged(
    val email: String,
    val resent: Boolean
  ) : LoginAction() {
    /**
     * Sets the same fields as EmailSent but targets RecaptchaScreen, overwriting sentEmail with
     * the challenged address.
     */
    override fun reduce(previousState: LoginViewState): LoginViewState =
      LoginViewState(
        viewScreen = RecaptchaScreen,
        config = previousState.config,
        sentEmail = email,
        emailResent = resent
      )
  }

  data class EmailValidated(val inputState: ValidationResult) : LoginAction() {
    /**
     * Keeps only the screen and config besides the new email result, so the username and password
     * results, sentEmail and error reset.
     */
    override fun reduce(
      previousState: LoginViewState
    ): LoginViewState = LoginViewState(
      viewScreen = previousState.viewScreen,
      config = previousState.config,
      emailInputState = inputState
    )
  }

  data class UsernameValidated(val inputState: ValidationResult) : LoginAction() {
    /**
     * Keeps the password result next to the new username result but resets the email result,
     * error, sentEmail and flags.
     */
    override fun reduce(
      previousState: LoginViewState
    ): LoginViewState = LoginViewState(
      viewScreen = previousState.viewScreen,
      config = previousState.config,
      usernameInputState = inputState,
      passwordInputState = previousState.passwordInputState
    )
  }

  data class PasswordValidated(val inputState: ValidationResult) : LoginAction() {
    /**
     * Mirrors UsernameValidated: the username result is kept while the email result, error and
     * flags reset.
     */
    override fun reduce(
      previousState: LoginViewState
    ): LoginViewState = LoginViewState(
      viewScreen = previousState.viewScreen,
      config = previousState.config,
      usernameInputState = previousState.usernameInputState,
      passwordInputState = inputState
    )
  }

  class DisableInputAction : LoginAction() {
    /**
     * The only action that sets inputDisabled while keeping all three input results and sentEmail;
     * the error and in-progress flag reset.
     */
    override fun reduce(
      previousState: LoginViewState
    ): LoginViewState = LoginViewState(
      viewScreen = previousState.viewScreen,
      config = previousState.config,
      emailInputState = previousState.emailInputState,
      usernameInputState = previousState.usernameInputState,
      passwordInputState = previousState.passwordInputState,
      inputDisabled = true,
      sentEmail = previousState.sentEmail
    )
  }

  class ResetAction : LoginAction() {
    /**
     * Returns to LoadingScreen and keeps nothing but the config.
     */
    override fun reduce(
      previousState: LoginViewState
    ): LoginViewState = LoginViewState(
      viewScreen = LoadingScreen,
      config = previousState.config
    )
  }

  class AuthenticationStartedAction : LoginAction() {
    /**
     * Sets both the in-progress and disabled flags, but drops the email result, sentEmail and any
     * error.
     */
    override fun reduce(
      previousState: LoginViewState
    ): LoginViewState = LoginViewState(
      viewScreen = previousState.viewScreen,
      config = previousState.config,
      usernameInputState = previousState.usernameInputState,
      passwordInputState = previousState.passwordInputState,
      authenticationAttemptInProgress = true,
      inputDisabled = true
    )
  }

  data class Error(
    val reason: Throwable
  ) : LoginAction() {
    /**
     * Keeps the screen, inputs and sentEmail but resets the in-progress and disabled flags, so an
     * error re-enables input.
     */
    override fun reduce(
      previousState: LoginViewState
    ): LoginViewState = LoginViewState(
      viewScreen = previousState.viewScreen,
      config = previousState.config,
      emailInputState = previousState.emailInputState,
      usernameInputState = previousState.usernameInputState,
      passwordInputState = previousState.passwordInputState,
      sentEmail = previousState.sentEmail,
      error = reason
    )
  }
}
