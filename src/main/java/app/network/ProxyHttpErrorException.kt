package app.network

import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.Response

/**
 * Thrown when there is an HTTP error when making a request to the proxy.
 *
 * @param requestUrl The URL of the HTTP request that caused the error.
 * @param errorCode The error code of the failed request.
 * @param writeMethod The proxy method that caused the error.
 * @param fallbackErrorMessage The message to display when no other message is available.
 * @param response The HTTP response that caused the exception.
 */
data class ProxyHttpErrorException internal constructor(
    val requestUrl: HttpUrl,
    val errorCode: String,
    val writeMethod: String,
    val fallbackErrorMessage: String,
    val response: Response,
) : IOException()
