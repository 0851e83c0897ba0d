package http.interceptors

import app.sync.SyncPrefs
import app.util.Logger
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import session.UserManager
import session.mainAccount

class AccessTokenInterceptor(private val userManager: UserManager) : Interceptor {

    companion object {
        private val LOG = "AccessTokenInterceptor"
    }

    /**
     * Reads the request body to a String
     *
     * @param body non-null request body
     * @return String representation of the body, or ""
     */
    private fun readBody(body: RequestBody): String {
        try {
            val buffer = Buffer()
            body.writeTo(buffer)
            // Writing a one-shot body here consumes it, so callers must use the returned body
            // rather than the original.
            return buffer.readUtf8()
        } catch (e: IOException) {
            Logger.logDebug(LOG, "Error converting request body to String", e)
            return ""
        }

    }


    private fun addAuthTokenToJson(body: RequestBody, token: String?): RequestBody {
        val jsonString = readBody(body)

        try {
            val bodyJson = JSONObject(jsonString)
            // An existing auth_token key is overwritten but a missing one is never added; a blank
            // token removes the key, since JSONObject.put with null deletes it.
            if (bodyJson.has("auth_token")) {
                // since no token is set we should clear it out entirely if it was included
                bodyJson.put("auth_token", if (token.isNullOrBlank()) null else token)
            }
            // Re-serializing can reorder keys; the original content type is kept.
            return bodyJson.toString().toRequestBody(body.contentType())
        } catch (e: JSONException) {
            Logger.logDebug(LOG, "error processing request body as JSON", e)
        }

        // Reached only when the body does not parse as JSON, so the original body is sent
        // unchanged.
        return body
    }

    private fun addAuthTokenToForm(body: RequestBody, token: String?): RequestBody {
        val bodyString = readBody(body)

        val extender = if (token.isNullOrBlank()) {
            FormBody.Builder().build()
        } else {
            FormBody.Builder()
                    .add("auth_token", token)
                    .build()
        }

        val separator = if (bodyString.isNotEmpty()) "&" else ""

        // Appends the encoded pair to the existing form text, e.g. "a=1" becomes
        // "a=1&auth_token=..."; an empty form gets no leading "&".
        return (bodyString + separator + readBody(extender)).toRequestBody(body.contentType())
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val user = userManager.mainAccount
        // With no main account the header is still sent, as "Bearer " with an empty token.
        val attendeeAuthToken = user?.token ?: ""

        val originalRequest = chain.request()

        // create a new builder
        val builder = originalRequest.newBuilder()

        // insert the token to the requested header:
        builder.header("X-EB-Attendee-Auth", "Bearer $attendeeAuthToken")

        // if the user wants to preserve the authorization header replace it with our bearer token
        if (originalRequest.headers.toMultimap().containsKey("Authorization")) {
            val values = originalRequest.headers.toMultimap()["Authorization"]
            // Only preserve it if they're sending it as a "Bearer" header
            if (values != null && values.any { it.startsWith("Bearer") }) {
                builder.header("Authorization", "Bearer $attendeeAuthToken")
            }
        }

        // Add external profile authentication for any org external tokens just in case we have a valid external profile linked
        val externalToken = SyncPrefs.getPreference("external_token", "") as String
        val body = originalRequest.body
            ?: // Not request body, just do the default
            return chain.proceed(builder.build())

        // return early if the token is blank
        if (externalToken.isBlank()) {
            return chain.proceed(builder.build())
        }

        val bodyType = body.contentType()?.subtype ?: ""
        val newBody: RequestBody? = when {
            // Only the subtype is checked, so "application/json" and "x-www-form-urlencoded" match
            // while multipart "form-data", whose parts an appended pair would not join, is sent as is.
            bodyType.contains("json") -> addAuthTokenToJson(body, externalToken)
            bodyType.contains("urlencoded") -> addAuthTokenToForm(body, externalToken)
            else -> body
        }

        if (newBody != null) {
            builder.method(originalRequest.method, newBody)
        }

        return chain.proceed(builder.build())
    }

}
