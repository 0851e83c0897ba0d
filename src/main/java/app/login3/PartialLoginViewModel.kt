/*
 * Turns each login intent into a stream of partial view states. loadData dispatches on the intent
 * subtype, and each handler calls a service taken from authProvider (createApi, createStore,
 * createAuth or createSync), then a private mapper turns every result into a state. Several
 * handlers prepend a state with startWith, so the view can react before the service answers.
 * Analytics events go through analyticsTrackUseCase when a handler is called, not when its
 * Observable is subscribed. eventCode is only passed along with the passwordless request.
 */
package app.login3

import app.analytics.EventTracker
import app.di.AppFactory
import app.login2.LoginAction
import auth.PasswordlessLoginResult
import auth.ValidationOutcome
import app.auth.AuthConfig
import io.reactivex.Observable
import strings.loginErrorGenericMessage
import validation.LoginScreen
import validation.LoginViewState
import validation.LoginAction as PartialLoginViewState
import validation.ValidationResult as ValidationState

open class PartialLoginViewModel(
    protected open val authProvider: AppFactory,
    private val analyticsTrackUseCase: EventTracker,
    private val eventCode: String
) : BaseLoginViewModel() {

    /**
     * Created once per view model, so initialIntent returns the same Start instance on every read;
     * defaultState below works the same way.
     */
    private val defaultIntent: LoginAction = LoginAction.Start()

    private val defaultState: LoginViewState = LoginViewState()

    override val initialIntent: LoginAction get() = defaultIntent

    override val initialState: LoginViewState get() = defaultState

    /**
     * A when used as an expression must cover every subtype, so a new LoginAction subtype needs a
     * branch here. Note the routing: ValidatePassword goes to validateEmail,
     * ValidatePasswordlessLoginEmail to validatePhone, and ValidateUsername to validateCode.
     */
    override fun loadData(intent: LoginAction): Observable<PartialLoginViewState> = when (intent) {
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
    ): Observable<PartialLoginViewState> {
        // resend picks the event: true tracks TapEmailNotReceivedEvent and false tracks
        // RequestPasswordlessLoginEvent, before the request is subscribed.
        val trackingEvent = if (intent.resend) TapEmailNotReceivedEvent() else RequestPasswordlessLoginEvent()
        analyticsTrackUseCase.trackEvent(trackingEvent)

        // DisableInputAction is passed to startWith so it is placed ahead of the result. No error mapping is
        // applied here, unlike loadAuthConfig.
        return authProvider.createSync()
            .requestPasswordlessLogin(eventCode, intent.email, intent.recaptchaToken)
            .map { result -> mapPasswordlessResult(intent, result) }
            .startWith(PartialLoginViewState.DisableInputAction())
    }

    protected open fun navigateToScreen(intent: LoginAction.UpdateInputView): Observable<PartialLoginViewState> = run {
        // Only a switch to CredentialsScreen is tracked; any other screen just emits Screen with
        // no analytics event.
        if (intent.screen == LoginScreen.CredentialsScreen)
            analyticsTrackUseCase.trackEvent(SwitchToLoginUsingCredentialsEvent())
        Observable.just(PartialLoginViewState.Screen(intent.screen))
    }


    /**
     * Emits only the mapped outcome with no prepended state, and errors are not converted, so a
     * failing check reaches the subscriber as onError.
     */
    protected open fun validateEmail(intent: LoginAction.ValidatePassword): Observable<PartialLoginViewState> {
        // Password validation results are reported as PasswordValidated states.
        return authProvider.createStore()
            .validatePassword(intent.password)
            .map(::mapEmailValidation)
    }

    /**
     * Same shape as validateEmail, applied to validatePasswordlessLoginEmail: one mapped state per
     * emission, no start state and no error mapping.
     */
    protected open fun validatePhone(intent: LoginAction.ValidatePasswordlessLoginEmail): Observable<PartialLoginViewState> {
        // Email validation results are reported as EmailValidated states.
        return authProvider.createStore()
            .validatePasswordlessLoginEmail(intent.email)
            .map(::mapPhoneValidation)
    }

    /**
     * Same shape again, applied to validateUsername.
     */
    protected open fun validateCode(intent: LoginAction.ValidateUsername): Observable<PartialLoginViewState> {
        // Username validation results are reported as UsernameValidated states.
        return authProvider.createStore()
            .validateUsername(intent.username)
            .map(::mapCodeValidation)
    }


    /**
     * ResetAction is emitted first, then ConfigLoaded. Because onErrorReturn comes after
     * startWith, a failing getAuthConfig still emits ResetAction, then a single Error state, and
     * then completes instead of erroring.
     */
    protected open fun loadAuthConfig(): Observable<PartialLoginViewState> =
        authProvider.createApi().getAuthConfig()
            .map(::mapAuthConfig)
            .startWith(PartialLoginViewState.ResetAction())
            .onErrorReturn(::mapError)

    protected open fun startAuthentication(
        intent: LoginAction.Login
    ): Observable<PartialLoginViewState> {

        // Tracked on every Login intent. AuthenticationStartedAction comes first, then the result:
        // true maps to AuthenticatingScreen and false back to CredentialsScreen.
        analyticsTrackUseCase.trackEvent(TapLoginButtonWithCredentialsEvent())

        return authProvider.createAuth()
            .authenticate(intent.username, intent.password)
            .map(::mapAuthenticationResult)
            .startWith(PartialLoginViewState.AuthenticationStartedAction())
    }

    /**
     * Unlike the other handlers, no mapper or start state is applied; the cancellation call's
     * result is converted with toObservable and returned as is.
     */
    protected open fun cancelAuthentication(intent: LoginAction.Cancel): Observable<PartialLoginViewState> =
        authProvider.createAuth().authenticationCancelled().toObservable()

    // RESULT HANDLERS

    private fun mapAuthenticationResult(authenticationSuccess: Boolean): PartialLoginViewState = if (authenticationSuccess)
        PartialLoginViewState.Screen(LoginScreen.AuthenticatingScreen)
    else
        PartialLoginViewState.Screen(LoginScreen.CredentialsScreen)

    private fun mapPasswordlessResult(
        intent: LoginAction.SendPasswordlessLoginEmail,
        result: PasswordlessLoginResult
    ): PartialLoginViewState =
        when (result) {
            PasswordlessLoginResult.Success ->
                PartialLoginViewState.EmailSent(intent.email, intent.resend)
            PasswordlessLoginResult.Failure -> {
                // A failure keeps the user where the request came from: a resend stays on
                // EmailSentScreen and a first request returns to EmailScreen, each carrying the
                // generic error message as a Throwable.
                val screen = if (intent.resend) LoginScreen.EmailSentScreen else LoginScreen.EmailScreen
                PartialLoginViewState.Screen(screen, Throwable(loginErrorGenericMessage()))
            }
            // Rejected does not produce an error state; it emits RecaptchaChallenged, carrying the
            // email and the resend flag.
            PasswordlessLoginResult.Rejected ->
                PartialLoginViewState.RecaptchaChallenged(intent.email, intent.resend)
        }

    private fun mapEmailValidation(it: ValidationOutcome): PartialLoginViewState = when (it) {
        // Valid maps to ValidationState.Valid and Invalid keeps its reason; the next two mappers
        // follow the same pattern for EmailValidated and UsernameValidated.
        ValidationOutcome.Valid -> PartialLoginViewState.PasswordValidated(ValidationState.Valid)
        is ValidationOutcome.Invalid -> PartialLoginViewState.PasswordValidated(ValidationState.Invalid(it.reason))
    }

    private fun mapPhoneValidation(it: ValidationOutcome): PartialLoginViewState = when (it) {
        ValidationOutcome.Valid -> PartialLoginViewState.EmailValidated(ValidationState.Valid)
        is ValidationOutcome.Invalid -> PartialLoginViewState.EmailValidated(ValidationState.Invalid(it.reason))
    }

    private fun mapCodeValidation(it: ValidationOutcome): PartialLoginViewState = when (it) {
        ValidationOutcome.Valid -> PartialLoginViewState.UsernameValidated(ValidationState.Valid)
        is ValidationOutcome.Invalid -> PartialLoginViewState.UsernameValidated(ValidationState.Invalid(it.reason))
    }

    /**
     * The passwordless flag picks the starting screen: EmailScreen when set, otherwise
     * CredentialsScreen.
     */
    private fun mapAuthConfig(config: AuthConfig): PartialLoginViewState =
        if (config.usePasswordlessLogin)
            PartialLoginViewState.ConfigLoaded(config, LoginScreen.EmailScreen)
        else
            PartialLoginViewState.ConfigLoaded(config, LoginScreen.CredentialsScreen)

    /**
     * Used only by loadAuthConfig through onErrorReturn; it wraps the throwable unchanged in an
     * Error state.
     */
    private fun mapError(it: Throwable): PartialLoginViewState = PartialLoginViewState.Error(it)
}
