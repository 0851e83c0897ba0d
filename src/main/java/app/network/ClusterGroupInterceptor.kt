package app.network

import com.pritelor.core.model.AppInfoProvider
import app.event.RefreshResult
import java.util.UUID
import app.multievent.di.MultiEventComponent
import session.UserManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * This class ensures that all required headers are provided before sending a request.
 *
 * @param megComponent MEG component. It's used only as a retry mechanism when the
 * cluster group is missing.
 *
 * @param uuidProvider Unique identifier provider.
 */
class ClusterGroupInterceptor(
    private val appInfoProvider: AppInfoProvider,
    private val userManager: UserManager,
    private val megComponent: MultiEventComponent,
    private val uuidProvider: () -> String = { UUID.randomUUID().toString() },
) : Interceptor, ApiRequestInterceptor {

    /**
     * Cluster group is required. If [AppInfoProvider.buildAppInfo] doesn't have it then try to
     * refresh application launch data.
     */
    private val clusterGroup: String
        get() {
            // The cluster group is read again each time the getter runs, so it is never cached
            // here.
            var cluster = appInfoProvider.buildAppInfo().clusterGroup
            // This refresh waits synchronously on get(), so it blocks the calling thread. App info
            // is read again only when the refresh result is true.
            if (cluster.isNullOrEmpty()) {
                // If, for whatever reason, cluster group header is missing then try to
                // refresh app information to fetch the correct group.
                cluster = megComponent.router.getEvents()
                    .firstElement()
                    .filter { true }
                    .flatMapSingle { megComponent.router.refreshEventsWithEventRepositoryResult().map { it is RefreshResult.Success }.onErrorReturnItem(false) }
                    .toFuture()
                    .get()
                    .takeIf { it }
                    ?.let { appInfoProvider.buildAppInfo() }?.clusterGroup
            }
            // A cluster group that is still null or empty after the refresh throws
            // ClusterGroupException.
            return cluster
                ?.takeIf { it.isNotEmpty() }
                ?: throw ClusterGroupException()
        }

    // This is a computed getter. Each access can start the refresh and can throw.
    val clusterHeaders: Map<String, String>
        get() = mapOf(
            CLUSTER_GROUP_HEADER to clusterGroup,
        )

    /**
     * Adds the cluster group headers to the request.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()

        // The headers are evaluated again for every request, not taken from the set already added
        // by ApiClientFactory.
        clusterHeaders.forEach { (key, value) ->
            requestBuilder.addHeader(key, value)
        }

        // The request is sent only after all headers are added. If the cluster group is missing,
        // the exception stops it before it is sent.
        return chain.proceed(requestBuilder.build())
    }

    companion object {
        private const val CLUSTER_GROUP_HEADER = "X-EB-cluster-group"
    }
}
