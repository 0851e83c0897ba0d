/*
 * Passes successful responses through unchanged. It turns every non-2xx response into a thrown
 * ProxyHttpErrorException carrying the URL, method, error code, message and the response itself.
 */
package app.network

import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import okhttp3.Interceptor
import okhttp3.Response
import app.config.AppConfig

class ProxyResponseInterceptor(
    private val proxyConfig: AppConfig = AppConfig(),
): Interceptor {

	@Throws(IOException::class)
	override fun intercept(chain: Interceptor.Chain): Response {
		val request = chain.request()
		val response = chain.proceed(request)
		if (!response.isSuccessful) {
			val url = response.request.url
			val method = response.request.method
			// peekBody leaves the original body unread; a non-JSON body is treated as empty.
			val bodyString = response.peekBody(Long.MAX_VALUE).string()
			val body = try { JSONObject(bodyString) } catch (e: JSONException) { JSONObject() }
			// A missing or blank error_code becomes "*", and a missing msg falls back to the
			// config's default message; for example, body {"msg":"x"} gives code * and message x.
			val errorCode = body.optString("error_code")
				.ifBlank { "*" }
			val errorMessage = body.optString("msg")
				.ifBlank { proxyConfig.defaultErrorMessage() }
			throw ProxyHttpErrorException(url, errorCode, method, errorMessage, response)
		}
		return response
	}

}
