package app.login3

import app.analytics.EventTracker
import app.di.AppFactory
import app.login2.LoginAction
import auth.PasswordlessLoginResult
import auth.ValidationOutcome
import app.auth.AuthConfig
import io.reactivex.Observable as r_2
import strings.loginErrorGenericMessage
import validation.LoginScreen
import validation.LoginViewState
import validation.PartialLoginViewState
import validation.ValidationState

/**
 * Turns login intents into partial view state streams. The event code is sent with passwordless
 * requests.
 */
open class PartialLoginViewModel(
    protected open val authProvider: AppFactory,
    private val analyticsTrackUseCase: EventTracker,
    private val eventCode: String
) : BaseLoginViewModel() {

    private val defaultIntent: LoginAction = LoginAction.Start()

    private val defaultState: LoginViewState = LoginViewState()

    override fun getInitialIntent(): LoginAction = defaultIntent

    override fun getInitialState(): LoginViewState = defaultState

    /**
     * This is an exhaustive when over LoginAction, so adding a subtype fails compilation until it
     * is routed here. Method names differ from their intents: username goes to validateCode,
     * password to validateEmail, and passwordless email to validatePhone. Keep this mapping when
     * renaming.
     */
    override fun route(intent: LoginAction): r_2<PartialLoginViewState> = when (intent) {
        is LoginAction.Start -> loadAuthConfig()
        is LoginAction.ValidatePasswordlessLoginEmail -> validatePhone(intent)
        is LoginAction.SendPasswordlessLoginEmail -> submitPasswordless(intent)
        is LoginAction.ValidateUsername -> validateCode(intent)
        is LoginAction.ValidatePassword -> validateEmail(intent)
        is LoginAction.Login -> startAuthentication(intent)
        is LoginAction.Cancel -> cancelAuthentication(intent)
        is LoginAction.UpdateInputView -> navigateToScreen(intent)
    }

    protected open fun submitPasswordless(
        intent: LoginAction.SendPasswordlessLoginEmail
    ): r_2<PartialLoginViewState> {
        // The event is tracked before the request is made, so it is recorded even if the request
        // fails.
        val trackingEvent = if (intent.resend) TapEmailNotReceivedEvent() else RequestPasswordlessLoginEvent()
        analyticsTrackUseCase.trackEvent(trackingEvent)

        // DisableInput is passed to z0 so it is placed ahead of the result. No error mapping is
        // applied here, unlike loadAuthConfig.
        return authProvider.createSync()
            .requestPasswordlessLogin(eventCode, intent.email, intent.recaptchaToken)
            .f0 { result -> mapPasswordlessResult(intent, result) }
            .z0(PartialLoginViewState.DisableInput())
    }

    protected open fun navigateToScreen(intent: LoginAction.UpdateInputView): r_2<PartialLoginViewState> = run {
        // Only the Login screen emits an event. Every screen change emits a Screen state.
        if (intent.screen == LoginScreen.Login)
            analyticsTrackUseCase.trackEvent(SwitchToLoginUsingCredentialsEvent())
        r_2.d0(PartialLoginViewState.Screen(intent.screen))
    }


    protected open fun validateEmail(intent: LoginAction.ValidatePassword): r_2<PartialLoginViewState> {
        // Password validation results are reported as EmailValidated states.
        return authProvider.createStore()
            .validatePassword(intent.password)
            .f0(::mapEmailValidation)
    }

    protected open fun validatePhone(intent: LoginAction.ValidatePasswordlessLoginEmail): r_2<PartialLoginViewState> {
        // Email validation results are reported as PhoneValidated states.
        return authProvider.createStore()
            .validatePasswordlessLoginEmail(intent.email)
            .f0(::mapPhoneValidation)
    }

    protected open fun validateCode(intent: LoginAction.ValidateUsername): r_2<PartialLoginViewState> {
        // Username validation results are reported as CodeValidated states.
        return authProvider.createStore()
            .validateUsername(intent.username)
            .f0(::mapCodeValidation)
    }


    /**
     * Loading is placed ahead of the config result, and any error becomes an Error state.
     */
    protected open fun loadAuthConfig(): r_2<PartialLoginViewState> =
        authProvider.createApi().getAuthConfig()
            .f0(::mapAuthConfig)
            .z0(PartialLoginViewState.Loading())
            .p0(::mapError)

    protected open fun startAuthentication(
        intent: LoginAction.Login
    ): r_2<PartialLoginViewState> {

        // The event is tracked on every login attempt, before authentication runs.
        analyticsTrackUseCase.trackEvent(TapLoginButtonWithCredentialsEvent())

        return authProvider.createAuth()
            .authenticate(intent.username, intent.password)
            .f0(::mapAuthenticationResult)
            .z0(PartialLoginViewState.AuthenticationStarted())
    }

    /**
     * The cancel intent's contents are not used.
     */
    protected open fun cancelAuthentication(intent: LoginAction.Cancel): r_2<PartialLoginViewState> =
        authProvider.createAuth().authenticationCancelled().s()

    // RESULT HANDLERS

    private fun mapAuthenticationResult(authenticationSuccess: Boolean): PartialLoginViewState = if (authenticationSuccess)
        /**
         * A failed authentication returns to the Login screen without an error attached.
         */
        PartialLoginViewState.Screen(LoginScreen.Home)
    else
        PartialLoginViewState.Screen(LoginScreen.Login)

    private fun mapPasswordlessResult(
        intent: LoginAction.SendPasswordlessLoginEmail,
        result: PasswordlessLoginResult
    ): PartialLoginViewState =
        when (result) {
            PasswordlessLoginResult.Success ->
                PartialLoginViewState.PasswordlessLoginSent(intent.email, intent.resend)
            // A failure keeps the user on the screen they came from, with a generic error message.
            // A rejection instead reports PasswordlessLoginFailed.
            PasswordlessLoginResult.Failure -> {
                val screen = if (intent.resend) LoginScreen.ResendPasswordlessLogin else LoginScreen.PasswordlessLogin
                PartialLoginViewState.Screen(screen, Throwable(loginErrorGenericMessage()))
            }
            PasswordlessLoginResult.Rejected ->
                PartialLoginViewState.PasswordlessLoginFailed(intent.email, intent.resend)
        }

    private fun mapEmailValidation(it: ValidationOutcome): PartialLoginViewState = when (it) {
        ValidationOutcome.Valid -> PartialLoginViewState.EmailValidated(ValidationState.Valid)
        is ValidationOutcome.Invalid -> PartialLoginViewState.EmailValidated(ValidationState.Invalid(it.reason))
    }

    private fun mapPhoneValidation(it: ValidationOutcome): PartialLoginViewState = when (it) {
        ValidationOutcome.Valid -> PartialLoginViewState.PhoneValidated(ValidationState.Valid)
        is ValidationOutcome.Invalid -> PartialLoginViewState.PhoneValidated(ValidationState.Invalid(it.reason))
    }

    private fun mapCodeValidation(it: ValidationOutcome): PartialLoginViewState = when (it) {
        ValidationOutcome.Valid -> PartialLoginViewState.CodeValidated(ValidationState.Valid)
        is ValidationOutcome.Invalid -> PartialLoginViewState.CodeValidated(ValidationState.Invalid(it.reason))
    }

    /**
     * The passwordless flag picks the starting screen: PasswordlessLogin when set, otherwise
     * Login.
     */
    private fun mapAuthConfig(config: AuthConfig): PartialLoginViewState =
        if (config.usePasswordlessLogin)
            PartialLoginViewState.AuthConfigLoaded(config, LoginScreen.PasswordlessLogin)
        else
            PartialLoginViewState.AuthConfigLoaded(config, LoginScreen.Login)

    private fun mapError(it: Throwable): PartialLoginViewState = PartialLoginViewState.Error(it)
}
