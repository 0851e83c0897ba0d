/*
 * Adds the event code and cluster group from appInfoProvider to every outgoing request, along with
 * a bearer token read from SyncPrefs. It also strips the X-EB-Attendee-Auth header. A null event
 * code or cluster group is sent as an empty header value.
 */
package app.survey

import app.sync.SyncPrefs
import com.pritelor.core.model.AppInfoProvider
import okhttp3.Interceptor
import okhttp3.Response

class AppHeaderInterceptor(
    private val appInfoProvider: AppInfoProvider,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val appInfo = appInfoProvider.buildAppInfo()

        val token = SyncPrefs.getPreference("Sync_token", "") as String

        val authorizedRequest = chain.request().newBuilder()
                .addHeader("X-EB-event-code", appInfo.eventCode ?: "")
                .addHeader("X-EB-cluster-group", appInfo.clusterGroup ?: "")
                .addHeader("Authorization","Bearer $token")
                .removeHeader("X-EB-Attendee-Auth")
            .build()
        return chain.proceed(authorizedRequest)
    }
}
