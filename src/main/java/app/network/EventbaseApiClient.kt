package app.network

import android.content.Context
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import app.extensions.getAppComponent
import app.sync.ApiRequest

/**
 * Eventbase API client for a single endpoint URL, usually built by [ApiClientFactory.buildUrl].
 */
class EventbaseApiClient internal constructor(
    context: Context,
    uri: String,
    private val apiRequestInterceptor: ApiRequestInterceptor,
) : ApiRequest(
        context,
        uri,
        getAppComponent(ProductCore.getInstance(), AppInfoProvider::class),
    )
