/*
 * Rewrites any plain http request URL to https, keeping host, path and query, before passing it
 * on; other schemes go through untouched.
 */
package http.interceptors

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class HttpsUpgradeInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val upgradedRequest = if (request.url.scheme == "http") {
            request.newBuilder()
                .url(
                    request.url.newBuilder().scheme("https").build()
                ).build()
        } else {
            request
        }

        return chain.proceed(upgradedRequest)
    }

}
