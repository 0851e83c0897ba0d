/*
 * Drives LoginViewState through chains of LoginAction reductions and checks which fields each
 * action replaces and which it carries over. The first test follows the passwordless route to the
 * email-sent screen, and the second follows the credentials route through an authentication
 * attempt and its failure.
 */
package validation

import app.auth.AuthConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The login screen's state as the view model folds its partial states: each reducer gets the
 * previous state.
 */
@RunWith(RobolectricTestRunner::class)
class LoginStateTest {
    /**
     * Applies the steps left to right from a default LoginViewState, so fold(a, b) equals
     * b.reduce(a.reduce(LoginViewState())).
     */
    private fun fold(vararg steps: LoginAction) = steps.fold(LoginViewState()) { state, step -> step.reduce(state) }

    @Test
    fun passwordlessLoginGoesFromEmailToEmailSentKeepingTheConfig() {
        val config = AuthConfig(usePasswordlessLogin = true)
        // The config arrives before validation, so every later step must carry it through; the
        // invalid email result is what the screen change below is expected to reset.
        val invalid = fold(LoginAction.ConfigLoaded(config, LoginScreen.EmailScreen), LoginAction.EmailValidated(ValidationResult.Invalid("Enter a valid email address.")))
        assertEquals(LoginScreen.EmailScreen, invalid.viewScreen)
        assertEquals(ValidationResult.Invalid("Enter a valid email address."), invalid.emailInputState)

        // DisableInputAction runs first so that the assertFalse on inputDisabled shows EmailSent
        // turning input back on, not a flag that was never set.
        val sent = LoginAction.EmailSent("ann@example.org", resent = false).reduce(LoginAction.DisableInputAction().reduce(invalid))
        assertEquals(LoginScreen.EmailSentScreen, sent.viewScreen)
        assertEquals("ann@example.org", sent.sentEmail)
        assertEquals(config, sent.config)
        // A new screen starts with valid inputs and input enabled again.
        assertEquals(ValidationResult.Valid, sent.emailInputState)
        assertFalse(sent.inputDisabled)
    }

    @Test
    fun credentialsLoginMarksTheAttemptAndAnErrorKeepsTheInputs() {
        val authenticating = fold(
            LoginAction.ConfigLoaded(AuthConfig(), LoginScreen.CredentialsScreen),
            LoginAction.UsernameValidated(ValidationResult.Invalid("Enter your username.")),
            LoginAction.AuthenticationStartedAction(),
        )
        // Starting authentication sets both the in-progress and the disabled flag, while the
        // username error from the step before survives, as the assertion on failed shows.
        assertTrue(authenticating.authenticationAttemptInProgress && authenticating.inputDisabled)

        // An error clears the in-progress flag but keeps the validation results and stores the
        // exception, whose message is read back below.
        val failed = LoginAction.Error(IllegalStateException("refused")).reduce(authenticating)
        assertEquals(ValidationResult.Invalid("Enter your username."), failed.usernameInputState)
        assertFalse(failed.authenticationAttemptInProgress)
        assertEquals("refused", failed.error?.message)

        // Switching to the authenticating screen turns the in-progress flag on again by itself,
        // without AuthenticationStartedAction.
        assertTrue(LoginAction.Screen(LoginScreen.AuthenticatingScreen).reduce(failed).authenticationAttemptInProgress)
    }
}
