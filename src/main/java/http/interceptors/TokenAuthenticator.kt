package http.interceptors

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.Route
import org.json.JSONObject
import session.PlatformSession
import session.UserManager
import session.mainAccount

class TokenAuthenticator(private val userManager: UserManager) : Authenticator {

    /**
     * Produces {"refresh": <token>} as UTF-8 JSON.
     */
    private fun buildRefreshBody(mainAttendee: PlatformSession): RequestBody {
        return JSONObject().apply {
            put("refresh", mainAttendee.refreshToken)
        }.toString().toRequestBody(ApiClient.JSON_MEDIA_TYPE)
    }

    /**
     * Counts this response plus every earlier one in its chain, e.g. an original 401 followed by
     * one retry gives 2.
     */
    private fun countPriorResponses(response: Response): Int {
        var count = 1
        var prior = response.priorResponse
        while (prior != null) {
            count++
            prior = prior.priorResponse
        }
        return count
    }

    override fun authenticate(route: Route?, response: Response): Request? {
        // Give up, we've already failed to authenticate but only try to do so three times (to prevent limitless attempts to login).
        val failedAttempts = countPriorResponses(response)
        // countPriorResponses starts at 1, so a first 401 is retried once and a repeated 401 gives
        // up; other challenges such as 407 reach the limit of three.
        if (failedAttempts >= 3 || (failedAttempts > 1 && response.code == 401)) {
            return null
        }

        val attendee = userManager.mainAccount ?: return null
        return if (attendee.token == null || attendee.refreshToken == null) {
            null
        } else {
            // The retry keeps the original URL and headers but always replaces the method and body
            // with a POST of the refresh token.
            response.request.newBuilder().post(buildRefreshBody(attendee)).build()
        }
    }
}
