package app.beacon

import android.util.Patterns
import app.api.ApiEndpoint
import app.auth.AuthConfig
import app.auth.Authenticator
import app.login.LoginConfig
import app.login.LoginStrings
import auth.PasswordlessLoginResult
import auth.ValidationOutcome
import com.pritelor.core.model.AppInfoProvider
import email.login.LoginEmailApi
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Checks the login inputs (the login screen's own rules: empty fields and a malformed email are
 * refused with the login strings).
 */
interface BeaconDelegateManager {
    fun validateUsername(username: String): Observable<ValidationOutcome>

    fun validatePassword(password: String): Observable<ValidationOutcome>

    fun validatePasswordlessLoginEmail(email: String): Observable<ValidationOutcome>
}

class BeaconDelegateManagerImpl : BeaconDelegateManager {
    private fun required(value: String, emptyMessage: String): ValidationOutcome =
        if (value.isBlank()) ValidationOutcome.Invalid(emptyMessage) else ValidationOutcome.Valid

    override fun validateUsername(username: String): Observable<ValidationOutcome> =
        Observable.fromCallable { required(username, LoginStrings.validationEmptyUsername) }

    override fun validatePassword(password: String): Observable<ValidationOutcome> =
        Observable.fromCallable { required(password, LoginStrings.validationEmptyPassword) }

    override fun validatePasswordlessLoginEmail(email: String): Observable<ValidationOutcome> =
        Observable.fromCallable {
            when {
                email.isBlank() -> ValidationOutcome.Invalid(LoginStrings.validationEmptyEmail)
                !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches() -> ValidationOutcome.Invalid(LoginStrings.validationInvalidEmail)
                else -> ValidationOutcome.Valid
            }
        }
}

/**
 * Gives the login screen its configuration.
 */
interface BeaconApi {
    fun getAuthConfig(): Observable<AuthConfig>
}

/**
 * The configuration comes from the login settings; the recaptcha page is served by the event
 * backend, for the app's event.
 */
class BeaconApiImpl(private val loginConfig: LoginConfig, private val appInfoProvider: AppInfoProvider) : BeaconApi {
    override fun getAuthConfig(): Observable<AuthConfig> = Observable.fromCallable {
        AuthConfig(
            usePasswordlessLogin = loginConfig.isMagicLinkEnabled,
            passwordlessLoginRecaptchaUri = "${ApiEndpoint.getBaseUrl()}${loginConfig.recaptchaWebpath}?event_code=${appInfoProvider.buildAppInfo().eventCode.orEmpty()}",
        )
    }
}

/**
 * Sends passwordless login emails.
 */
interface BeaconDelegate {
    fun requestPasswordlessLogin(eventCode: String, email: String, recaptchaToken: String?): Observable<PasswordlessLoginResult>
}

/**
 * A throttled request is rejected: the attendee then has to pass the recaptcha challenge.
 */
class LoginBeaconDelegate(private val client: LoginEmailApi) : BeaconDelegate {
    override fun requestPasswordlessLogin(eventCode: String, email: String, recaptchaToken: String?): Observable<PasswordlessLoginResult> =
        client.sendLoginEmail(eventCode, email, recaptchaToken)
            .map {
                when {
                    it.success -> PasswordlessLoginResult.Success
                    it.requestThrottled -> PasswordlessLoginResult.Rejected
                    else -> PasswordlessLoginResult.Failure
                }
            }
            .toObservable()
}

/**
 * Signs in with a username and password.
 */
interface BeaconAuth {
    fun authenticate(username: String, password: String): Observable<Boolean>

    fun authenticationCancelled(): Completable
}

class BeaconAuthImpl(private val authenticator: Authenticator) : BeaconAuth {
    override fun authenticate(username: String, password: String): Observable<Boolean> =
        authenticator.login(username, password)

    /**
     * Nothing is pending once the dialog is closed: the sign-in call is left to finish.
     */
    override fun authenticationCancelled(): Completable = Completable.complete()
}
