/*
 * Refreshes the main account's session in two stages: first it posts the stored token and refresh
 * token as JSON to the live authenticate endpoint, and if that does not succeed it logs in again
 * with the username and password saved in SyncPrefs. The callback gets true on a refresh, the
 * login result on the fallback, or false when neither path is available.
 */
package app.sync

import android.net.Uri
import app.adapter.BooleanCallback
import app.api.ApiEndpoint
import app.util.Logger
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.Controller
import http.interceptors.ApiClient
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import com.google.gson.JsonObject
import session.UserManager
import session.mainAccount
import java.io.IOException

/**
 * Service which can refresh a session by re-using a username and password.
 *
 * @param attendeeApi The internal attendee api which can be used to refresh the session.
 */
open class UsernamePasswordRefreshService(
  override val attendeeApi: LoginForm
) : RefreshService(attendeeApi) {

  /**
   * Perform the refresh.
   *
   * This will refresh the JWT using the stored tokens, falling back to the full
   * username/password if available.
   *
   * @param callback The callback to inform status updates.
   */
  override fun performRefresh(callback: BooleanCallback?) {
    // First, attempt to refresh the JWT.
    // this is as opposed to the full proper username/password.
    var success = false

    // Get a user and get session information.
    val userManager: UserManager = ProductCore.getInstance().getComponent(
      UserManager::class.java
    )

    // A missing account, token or refresh token skips straight to the username and password
    // fallback.
    val session = userManager.mainAccount

    if (session != null && session.token != null && session.refreshToken != null) {
      // Build the Request.
      val url: String =
        Uri.parse(ApiEndpoint.live_authenticate.url).toString()

      // Post parameters.
      val jsonObject: JsonObject = JsonObject()
      jsonObject.addProperty("token", session.token)
      jsonObject.addProperty("refresh", session.refreshToken)

      val jsonBody = jsonObject.toString()

      val body = jsonBody.toRequestBody(ApiClient.JSON_MEDIA_TYPE)

      val request = Request.Builder().url(url).post(body).build()

      // Now, the fun part. We make the call.
      val app: AppInfoProvider = ProductCore.getInstance()
        .getComponent(
          AppInfoProvider::class.java
        )

      var response: Response? = null

      // The client carries app headers plus the access-token interceptor and authenticator backed
      // by the user manager.
      val client: OkHttpClient = ApiClient.Builder().withDefaults()
        .withAppHeaders(app, true)
        .withAccessTokenInterceptor(userManager)
        .withAuthenticator(userManager)
        .build()
      try {
        response = client.newCall(request).execute()
      } catch (e: IOException) {
        // Network failures are only logged; response stays null and the fallback below runs.
        Logger.logInfo(Companion.TAG, "Http Error", e)
      }

      // A non-2xx response leaves success false, so the fallback runs; e.g. a 401 leads to a full
      // login.
      if (response != null) {
        // Handle the response.
        if (response.isSuccessful) {
          // The response goes to the JSON handler with the app's event code before it is closed.
          JsonResponseHandler().handleResponse(  app.buildAppInfo().eventCode, response)
          success = true
          response.close()

          if (callback != null) {
            callback.onResult(true)
          }
        }
      }
    }


    // Runs both when the refresh path was skipped and when it failed.
    if (!success) {
      // Attempt to login using username and password.
      if (SyncPrefs.hasPreference("Sync_username") && SyncPrefs.hasPreference(
          "Sync_password"
        )
      ) {
        val username = SyncPrefs.getPreference("Sync_username", "") as String
        val password = SyncPrefs.getPreference("Sync_password", "") as String
        // The callback is passed on, so it hears the login outcome directly.
        attendeeApi.performLogin(
          Controller.getAppContext(),
          username,
          password,
          callback
        )
      } else {
        if (callback != null) {
          callback.onResult(false)
        }
      }
    }
  }

  companion object {
    private const val TAG = "UsernamePasswordRefreshService"
  }
}
