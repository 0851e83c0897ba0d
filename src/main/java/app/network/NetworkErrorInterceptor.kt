/*
 * Turns any exception thrown while proceeding with a request into a synthetic HTTP response. The
 * response's body and status message are both a JSON object with a msg field. Connection and TLS
 * handshake failures map to 503, socket timeouts to 408, and every other exception to 400. The
 * original request is attached, so callers receive an ordinary failed response instead of an
 * exception.
 */
package app.network

import app.util.Logger
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException
import org.json.JSONObject
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class NetworkErrorInterceptor : Interceptor {
	private fun buildErrorJson(msg: String, ): JSONObject {
		val errorJson = JSONObject()
			.put("msg", msg)
		return errorJson
	}
	override fun intercept(chain: Interceptor.Chain, ): Response {
		val proxyRequest = chain.request()
			.newBuilder()
		try {
			return chain.proceed(proxyRequest.build())
		} catch (e: Exception) {
			Logger.info(
				"ProxyNetworkErrorInterceptor",
				"A network error occurred. Message: " + e.message
			)
			// These defaults apply to any exception not matched below; for example, an
			// UnknownHostException is not a ConnectException, so it yields 400 with the connect
			// message.
			var statusCode = HttpURLConnection.HTTP_BAD_REQUEST
			var responseMsg = buildErrorJson("Unable to connect to server. " +
					"Please try again later.").toString()
			when (e) {
				is ConnectException, is SSLHandshakeException -> {
					statusCode = HttpURLConnection.HTTP_UNAVAILABLE
					responseMsg = buildErrorJson("Unable to connect to server. " +
							"Please try again later.").toString()
				}
				is SocketTimeoutException -> {
					statusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT
					responseMsg = buildErrorJson("Timeout occurred. " +
							"Please try again later.").toString()
				}
			}
			// The same JSON string serves as body and status message. The protocol is fixed at
			// HTTP/2 whatever was actually negotiated.
			return Response
				.Builder()
				.code(statusCode, )
				.body(responseMsg.toResponseBody())
				.message(responseMsg)
				.protocol(Protocol.HTTP_2)
				.request(chain.request())
				.build()
		}
	}
}
