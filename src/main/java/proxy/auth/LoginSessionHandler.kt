package proxy.auth

import app.adapter.BooleanCallback
import app.sync.RefreshService
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import com.pritelor.proxy.R
import com.selbero.azimov.Controller
import encryption.SecurePreferenceRegistry

/**
 * Manages login session refresh by re-authenticating with stored credentials.
 * This class extends [RefreshService] to perform the refresh.
 *
 * It retrieves the stored username and password from secure preferences and attempts
 * to log in again using the [ProxyAttendeeApi].
 * When the login returns `false`, the stored credentials are cleared.
 *
 * @param attendeeApi The [ProxyAttendeeApi] instance used to perform the login operation
 */
open class LoginSessionHandler(
    override val attendeeApi: ProxyAttendeeApi
) : RefreshService(attendeeApi) {

    /**
     * Performs the actual login refresh by:
     * 1. Retrieving the App Info and secure preferences for the current event
     * 2. Getting stored username and password from secure preferences
     * 3. Attempting to login using the [ProxyAttendeeApi]
     * 4. Clearing credentials when login returns `false`
     *
     * @param onFinishListener Callback invoked with the login result:
     *   - `true` if login succeeded
     *   - `false` if login failed (credentials cleared) or no credentials available
     *   - any other result is passed on with the credentials preserved
     */
    override fun performRefresh(onFinishListener: BooleanCallback?) {
        val attendeeModel = ProductCore.getInstance().getComponent(AppInfoProvider::class.java).buildAppInfo()
        val registry = ProductCore.getInstance().getComponent(SecurePreferenceRegistry::class.java)
        // The same event code fallback is used where the credentials are stored, so both sides
        // read one preference store.
        val eventCode = attendeeModel.eventCode ?: Controller.getContext().getString(R.string.pid)
        val securePrefs = registry.getPrefs(eventCode)

        // An empty string default lets the check below treat missing and blank credentials alike.
        val username = securePrefs.getString("external_username", "")
        val password = securePrefs.getString("external_password", "")

        // Without both stored values no login is attempted and the listener gets false at once.
        if (username.isNullOrEmpty() || password.isNullOrEmpty()) {
            onFinishListener?.onResult(false)
            return
        }

        // The wrapped callback clears the credentials before passing the result on, so the
        // listener sees the cleared state.
        val loginBooleanCallback = BooleanCallback { result ->
            // Credentials are only removed on an explicit false; a null result keeps them.
            if ((result == false) == true) {
                // Removing both keys makes the next refresh end early with false instead of
                // retrying bad credentials.
                securePrefs.remove("external_username")
                securePrefs.remove("external_password")
            }
            onFinishListener?.onResult(result)
        }

        // The login goes through the overridable getter, so a subclass can supply its own attendee
        // API.
        attendeeApi.performLogin(
            Controller.getContext(),
            username,
            password,
            loginBooleanCallback
        )
    }
}
