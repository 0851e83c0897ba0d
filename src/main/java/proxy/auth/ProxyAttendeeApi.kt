package proxy.auth

import android.content.Context
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.adapter.BooleanCallback
import app.adapter.PreferenceStore
import app.config2.ApiHostConfig
import app.network.ClusterGroupException
import app.network.ProxyHttpErrorException
import app.sync.ExternalAuthBase
import app.ui.DialogFactory
import app.util.ApiRequestSigner
import app.util.AppUtils
import com.pritelor.core.model.AppInfo
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import com.pritelor.proxy.AlertEmitter
import com.pritelor.proxy.ErrorMessageResolver
import com.pritelor.proxy.R
import com.google.android.material.textfield.TextInputLayout
import com.selbero.azimov.Controller
import encryption.SecurePreferenceRegistry
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * ProxyAttendeeApi is a specialized implementation of [ExternalAuthBase] that handles
 * authentication through a proxy service layer.
 *
 * This class manages external authentication flows by delegating credential validation
 * and session management to the provided [authService], while maintaining compatibility
 * with the base authentication interface.
 *
 * @param authService Handles credential validation and user authentication
 * @param coroutineScope Scope for the coroutines of authentication requests; the launched jobs are cancelled on logout.
 * @param proxyHelper [AlertEmitter] used to raise an alert when login fails with a [ClusterGroupException]
 * @param proxyHttpMessageHandler [ErrorMessageResolver] responsible for creating user-facing messages on http errors from proxy
 */
open class ProxyAttendeeApi(
    val authService: AuthService = ProxyAuthService(),
    val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
    val proxyHelper: AlertEmitter = AlertEmitter(),
    val proxyHttpMessageHandler: ErrorMessageResolver = ErrorMessageResolver(),
) : ExternalAuthBase() {

    /**
     * Weak reference to the loading dialog shown during login.
     */
    private var loginDialog: WeakReference<DialogFragment?> = WeakReference(null)


    /**
     * Jobs are never removed after they finish, so the list grows with each login and logout
     * cancels every job in it.
     */
    private val pendingJobs = ArrayList<Job>()

    // Lazily created session handler
    private val handler by lazy { LoginSessionHandler(this) }

    /**
     * The attendee model containing event information and configuration.
     */
    val attendeeModel: AppInfo =
        ProductCore.getInstance().getComponent(AppInfoProvider::class.java).buildAppInfo()

    // Secure preferences used for storing and retrieving login credentials
    private val securePrefs: PreferenceStore = ProductCore.getInstance().getComponent(SecurePreferenceRegistry::class.java).getPrefs(attendeeModel.eventCode ?: Controller.getContext().getString(R.string.pid))

    override fun logout() {
        super.logout()
        // Cancelling makes an unfinished login skip its result callback on the main thread.
        for(job in pendingJobs) {
            job.cancel(CancellationException("Logout was called."))
        }
    }

    /**
     * Attempts to authenticate an attendee with the provided credentials.
     *
     * This method checks network availability, reads the input fields, and delegates
     * the actual authentication to [performLogin]. Upon successful authentication,
     * credentials are stored securely for future session refresh.
     *
     * @param activity The activity context for showing UI feedback
     * @param attendeeAuthView The root view containing the login form
     * @param tilUsername TextInputLayout wrapping the username field
     * @param tilPassword TextInputLayout wrapping the password field
     * @param onFinishListener Callback invoked with the login result
     */
    override fun attemptLogin(
        activity: FragmentActivity,
        attendeeAuthView: View,
        tilUsername: TextInputLayout,
        tilPassword: TextInputLayout,
        onFinishListener: BooleanCallback,
    ) {
        // With no network the method returns without calling the listener.
        if (!ApiRequestSigner.ensureNetworkDefault()) return

        val username = getTrimmedTextOf(attendeeAuthView, tilUsername.editText)
        val password = getTrimmedText(tilPassword.editText)

        if (validateFields(attendeeAuthView, tilUsername, tilPassword, username, password)) {
            // The dialog is stored only through a weak reference, so it can be collected once its
            // fragment manager drops it.
            val loadingDialog: DialogFragment = DialogFactory.newMessageDialog(
                activity.getString(R.string.fui_progress_dialog_loading),
                0
            )
            loadingDialog.show(activity.supportFragmentManager, null)

            loginDialog = WeakReference(loadingDialog)
            // Credentials are saved only after the result comes back as true, inside
            // onExternalLoginResult.
            performLogin(
                activity,
                username,
                password
            ) { success ->
                onExternalLoginResult(this, username, password, onFinishListener, activity, success)
            }
        }
    }

    override fun loginWithExternal(
        context: Context,
        username: String,
        password: String,
        onFinishListener: ExternalAuthBase.LoginCallback
    ) {
        // A new job is launched for each call, so overlapping logins run at the same time.
        pendingJobs.add(coroutineScope.launch {
            val loginResponse = try {
                // Any exception other than cancellation is turned into a failed response, so the
                // result callback is always delivered.
                authService.login(username, password)
            } catch (e: ClusterGroupException) {
                // A cluster group failure raises an alert instead of a message built from an HTTP
                // error.
                proxyHelper.sendAlert()
                AuthService.LoginResponse(
                    false,
                    "",
                    ""
                )
            } catch (e: ProxyHttpErrorException) {
                // The HTTP error details are handed on to build a message for the user; the login
                // still ends as a failure.
                proxyHttpMessageHandler.reportError(
                    e.requestUrl,
                    e.errorCode,
                    e.writeMethod,
                    e.fallbackErrorMessage
                )
                AuthService.LoginResponse(
                    false,
                    "",
                    ""
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                AuthService.LoginResponse(
                    false,
                    "",
                    ""
                )
            }

            // The result is always delivered on the main thread, even though the request runs on
            // IO.
            launch(Dispatchers.Main) {
                onFinishListener.onLoginResult(
                    loginResponse.success,
                    loginResponse.userId,
                    loginResponse.userToken
                )
            }
        })
    }


    /**
     * When no default title is set, the key is an empty string.
     */
    override fun getExternalAuthKey(): String = ApiHostConfig.getDefaultTitle() ?: ""

    /**
     * Processes the result of a login attempt started by [attemptLogin].
     *
     * On successful login, stores the credentials in secure preferences so they can be
     * used for automatic session refresh. Dismisses the
     * loading dialog and notifies the finish listener with the login result.
     *
     * @param username The username that was used for login
     * @param password The password that was used for login
     * @param onFinishListener Callback to notify with the login result
     * @param activity The activity context for dismissing the loading dialog
     * @param b The login result, `true` for success
     */
    private fun onExternalLoginResult(
        attendeeApi: ProxyAttendeeApi,
        username: String?,
        password: String,
        onFinishListener: BooleanCallback,
        activity: FragmentActivity,
        b: Boolean?
    ) {
        // A null result counts as a failure here, so credentials are stored only on a confirmed
        // true.
        if ((b == true) == true) {
            attendeeApi.securePrefs.putString("external_username", username)
            attendeeApi.securePrefs.putString("external_password", password)
        }
        // Dismissal goes through the main thread, but the listener below is called on the current
        // thread, possibly before the dialog closes.
        AppUtils.runOnMainThread {
            dismissLoadingDialog(attendeeApi, activity)
        }
        onFinishListener.onResult(b)
    }

    /**
     * Dismisses the loading dialog if it exists, is added, and the activity is not finishing.
     */
    private fun dismissLoadingDialog(
        attendeeApi: ProxyAttendeeApi,
        activity: FragmentActivity
    ) {
        val dialog = attendeeApi.loginDialog.get()
        if (dialog != null) {
            // Dismissing a fragment that is not added, or during finish, is skipped to avoid
            // fragment state errors.
            if (dialog.isAdded && !activity.isFinishing) {
                dialog.dismiss()
            }
        }
    }

    /**
     * Notifies the listener of the login result, delegating to the [LoginSessionHandler].
     *
     * @param booleanCallback The callback to notify with the refresh result
     * @param refreshLogin If `true`, the callback is also notified with `false` when the refresh does not succeed
     */
    override fun notifyFalseIfNotNull(booleanCallback: BooleanCallback?, refreshLogin: Boolean) {
        // This always starts a refresh, whatever its name says; a null or false result reports
        // false only when refreshLogin is true.
        handler.synchronizedRefresh { refreshSuccessful ->
            if (refreshSuccessful == true) {
                booleanCallback?.onResult(true)
            } else if (refreshLogin && booleanCallback != null) {
                booleanCallback.onResult(false)
            }
        }
    }
}
