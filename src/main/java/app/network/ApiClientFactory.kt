package app.network

import android.content.Context
import android.net.Uri
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.Controller
import app.config.AppConfig
import app.extensions.getAppComponent
import app.multievent.di.MultiEventComponent
import session.UserManager
import app.sync.ApiRequest

/**
 * Creates configured and ready to use API clients for calling various EventBase APIs.
 *
 * EventBase API URLs are structured as <baseUrl>/<version>/<method>/<eventCode>
 */
class ApiClientFactory(
    private val config: AppConfig,
    private val context: Context = Controller.getContext(),
    private val appInfoProvider: AppInfoProvider = getAppComponent(
        ProductCore.getInstance(),
        AppInfoProvider::class,
    ),
    private val userManager: UserManager = getAppComponent(
        ProductCore.getInstance(),
        UserManager::class,
    ),
    private val megComponent: MultiEventComponent = getAppComponent(
        ProductCore.getInstance(),
        MultiEventComponent::class,
    ),
) {

    /**
     * Creates configured API client for the specified endpoint and other params. Returned instance has
     * the cluster group headers already set up.
     */
    fun createApiClient(
        endpoint: MeetingType,
    ): ApiRequest {
        // The app info event code is only the fallback. A non-empty config.eventCode wins inside
        // buildUrl.
        val eventCode = appInfoProvider.buildAppInfo().defaultEventCode
        val apiRequestInterceptor =
            ClusterGroupInterceptor(appInfoProvider, userManager, megComponent)

        // The interceptor is handed to the client and also used below to set headers.
        val client = EventbaseApiClient(
            context,
            buildUrl(endpoint, eventCode),
            apiRequestInterceptor,
        )

        // Reading clusterHeaders can block while app launch data refreshes. It throws
        // ClusterGroupException when no cluster group is found, so createApiClient can throw too.
        apiRequestInterceptor.clusterHeaders.forEach { client.addHeader(it.key, it.value) }

        return client
    }

    fun buildUrl(
        endpoint: MeetingType,
        defaultEventCode: String?,
        customPath: String? = null,
    ): String {
        // If host is not configured always return empty string.
        if (config.baseUrl.isNullOrEmpty()) {
            // A missing base URL gives an empty string instead of an exception, so callers must
            // handle an empty URL.
            return ""
        }

        // Path segments are appended in the order version, method, event code, and then the
        // optional customPath.
        val version = config.apiVersion

        // In case event code provides empty string, then nullify it so that the code
        // can be used for default value on the next line.
        val eventCode =
            if (!config.eventCode.isNullOrEmpty()) {
                // An empty config.eventCode is treated as unset, so defaultEventCode applies.
                config.eventCode
            } else {
                null
            } ?: defaultEventCode

        return Uri.parse(config.baseUrl)
            .buildUpon()
            .appendPath(version)
            .appendPath(endpoint.method)
            .appendPath(eventCode)
            .also {
                // A null or empty customPath adds no trailing segment.
                if (customPath?.isNotEmpty() == true) {
                    it.appendPath(customPath)
                }
            }
            .build().toString()
    }
}
