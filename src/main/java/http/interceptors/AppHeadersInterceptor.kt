/*
 * Adds every header from HeaderProvider to each request, replacing any header of the same name.
 * When firstPartyOnly is set, requests to other hosts pass through unchanged.
 */
package http.interceptors

import app.network.http.HeaderProvider
import com.pritelor.core.model.AppInfoProvider
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class AppHeadersInterceptor(
    appInfoProvider: AppInfoProvider,
    private val firstPartyOnly: Boolean
) : Interceptor {

    private val headers: HeaderProvider = HeaderProvider(appInfoProvider)

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        if (firstPartyOnly) {
            // A host matches exactly or by a suffix with a leading dot, so a name that merely ends
            // in the text without a dot is skipped.
            val host = chain.request().url.host
            // Only these hosts and their subdomains get the headers.
            if (!(host == "api-host.example" || host.endsWith(".api-host.example")) && !(host == "short-host.example" || host.endsWith(".short-host.example"))) {
                return chain.proceed(chain.request())
            }
        }

        val builder = chain.request().newBuilder()
        for ((key, value) in headers.buildHeaders()) {
            builder.header(key, value)
        }

        return chain.proceed(builder.build())
    }
}
