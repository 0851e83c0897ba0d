package validation

import app.auth.AuthConfig
import mvi.State
import validation.LoginScreen.LoadingScreen
import validation.ValidationResult.Valid

// All possible state fields for the current authentication context
data class LoginViewState(
  val viewScreen: LoginScreen = LoadingScreen,
  val config: AuthConfig = AuthConfig(),
  val emailInputState: ValidationResult = Valid,
  val usernameInputState: ValidationResult = Valid,
  val passwordInputState: ValidationResult = Valid,
  val authenticationAttemptInProgress: Boolean = false,
  val inputDisabled: Boolean = false,
  val sentEmail: String = "",
  val emailResent: Boolean = false,
  val error: Throwable? = null
) : State
