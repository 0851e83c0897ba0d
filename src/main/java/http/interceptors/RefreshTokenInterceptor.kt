package http.interceptors

import app.sync.AttendeeSyncManager
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.internal.closeQuietly
import session.UserManager
import session.mainAccount
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class RefreshTokenInterceptor(
    private val userManager: UserManager,
    private val appInfoProvider: com.pritelor.core.model.AppInfoProvider,
    private val accessTokenInterceptor: AccessTokenInterceptor,
    private val baseUrl: String? = null,
    private val saveProfileCompat: app.sync.JsonResponseHandler = app.sync.JsonResponseHandler(),
    private val autoLogin: suspend () -> Boolean? = DEFAULT_AUTO_LOGIN,
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        var response = chain.proceed(originalRequest)

        // If unauthorized to receive this request, try to autoLogin&refresh the token and send the request again
        if (response.code == 401) {
            // Close the unauthorized response to start a new one
            response.closeQuietly()

            // Locks on the companion object, so concurrent 401s across all instances run one auto
            // login at a time.
            synchronized(RefreshTokenInterceptor) {
                val user = userManager.session
                // only attempt the auto login when the session has a main account
                if (user != null && user.mainAccount != null) {
                    // invoke the autoLogin to refresh the token
                    val autoLoginSuccess = runBlocking { autoLogin() }

                    // A null result counts as failure and logs out the same as false.
                    return if (autoLoginSuccess == true) {
                        // Fetch the newly saved token and update request headers
                        accessTokenInterceptor.intercept(chain)
                    } else {
                        // Logout runs before the session is cleared; callers get a synthetic 401
                        // with an empty body.
                        AttendeeSyncManager.getInstance().logout()
                        userManager.clearSession()

                        Response.Builder()
                            .protocol(Protocol.HTTP_1_1)
                            .request(originalRequest)
                            .message("error: unauthorized")
                            .body(ByteArray(0).toResponseBody())
                            .code(401)
                            .build()
                    }
                }
            }

            // Without a main account, resend the request with the current token
            response = accessTokenInterceptor.intercept(chain)
        }
        return response
    }

    companion object {

        /**
         * Wraps the callback API as a suspend call; it hangs if onResult is never invoked.
         */
        private val DEFAULT_AUTO_LOGIN: suspend () -> Boolean? = {
            suspendCoroutine<Boolean?> { continuation ->
                AttendeeSyncManager.getInstance().notifyFalseIfNotNull(object : app.adapter.BooleanCallback {
                    override fun onResult(value: Boolean?) {
                        continuation.resume(value)
                    }
                }, true)
            }
        }
    }
}
