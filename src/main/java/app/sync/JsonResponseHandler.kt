/*
 * Parses an OkHttp response body as a JSON object and hands it to a LoginRequest, together with
 * the json string and an HttpURLConnection view of the response. That LoginRequest is built with a
 * callback that discards its results.
 */
package app.sync

import java.net.HttpURLConnection
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * Passes the JSON body of an HTTP response to [LoginRequest.handleResponse], exposing the
 * response as an [HttpURLConnection].
 */
open class JsonResponseHandler {
    private val base = LoginRequest(NoOpCallback())

    open fun handleResponse(json: String?, response: Response) {
        // Reading the body with string() consumes it, so it can't be read again. A null body, or a
        // body that is not a JSON object, leads to no call.
        response.body?.string()?.let { raw ->
            try {
                val jsonObject = JSONObject(raw)
                base.handleResponse(
                    jsonObject,
                    json,
                    ResponseConnection(response)
                )
            } catch (e: JSONException) {
                // Bodies that are not JSON objects are ignored.
            }
        }
    }

    /**
     * Only header lookups reach the wrapped response. connect and disconnect do nothing, so no
     * second request is made.
     */
    private class ResponseConnection(
        private val response: Response
    ) : HttpURLConnection(response.request.url.toUrl()) {

        override fun connect() = Unit
        override fun disconnect() = Unit
        override fun usingProxy(): Boolean = false

        override fun getHeaderField(name: String): String? =
            response.header(name)
    }

    private class NoOpCallback : LoginRequest.LoginCallback {
        override fun onResult(success: Boolean, resultCode: Int, message: String) = Unit
        override fun onCancel() = Unit
    }
}
