package app.zalvanor

import com.pritelor.core.model.AppInfoProvider
import app.sync.SyncPrefs
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor to add app and event information in all requests for attendee journey
 */
internal class AppInfoHeaderInterceptor(private val appInfoProvider: AppInfoProvider) : Interceptor {

    companion object {}

    /**
     * Adds event, cluster group and authorization headers to the request
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        // Read on every request, so changes to the app info or stored token apply without
        // rebuilding the client.
        val appInfo = appInfoProvider.buildAppInfo()
        val accessToken = SyncPrefs.getPreference("Sync_token", "")
        // A missing event code or cluster group is sent as an empty header; the attendee auth
        // header is removed from the outgoing request.
        val request = chain.request()
            .newBuilder()
            .header("X-EB-event-code", appInfo.eventCode ?: "")
            .header("X-EB-cluster-group", appInfo.clusterGroup ?: "")
            .header("Authorization", "Bearer $accessToken")
            .removeHeader("X-EB-Attendee-Auth")
            .build()
        return chain.proceed(request)
    }
}
