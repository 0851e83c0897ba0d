package app.data

import java.time.Duration
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import app.recommendations2.RecommendationObjectType

/**
 * Keeps one recommendations API per source and turns its callback into a suspending call bounded
 * by the timeout.
 */
internal class DefaultRecommendationsApiRegistry(
    private val timeout: Duration = Duration.ofSeconds(35),
    private val coroutineContext: CoroutineContext = Dispatchers.IO,
) : ItemRepository {
    
    /**
     * Plain HashMap, so access from several threads at once is not synchronized.
     */
    private val apis = HashMap<String, RecommendationsApi<*>>()

    /**
     * Obtain a list of recommended items from the API registered for the given source.
     * @param source The source whose API is asked
     * @param types The object types to fetch
     * @return The generated list of recommendations, or an empty list if no API supports
     * the types or the request timed out
     */
    override suspend fun fetchItems(source: String, types: List<RecommendationObjectType>): List<Recommendation> {
        val api = getApi(source)
        if (api == null || !api.isEnabled(types)) return emptyList()

        // The callback is waited on in the given context; a timeout yields null, which becomes an
        // empty list below.
        return withContext(coroutineContext) {
            withTimeoutOrNull(timeout.toMillis()) {
                // A callback that never fires is ended by the timeout rather than blocking
                // forever; onError resumes with DataException, which propagates to the caller.
                suspendCancellableCoroutine<List<Recommendation>> { continuation ->
                    api.getRecommendations(types, RecommendationsCallback(continuation))
                }
            }
        } ?: emptyList()
    }

    override fun cacheItems(source: String, api: RecommendationsApi<*>) {
        // The first API cached for a source wins; later registrations for the same source are
        // ignored.
        if (!apis.containsKey(source)) {
            apis[source] = api
        }
    }

    fun getApi(source: String): RecommendationsApi<*>? = apis[source]

    private class RecommendationsCallback(
        private val continuation: Continuation<List<Recommendation>>,
    ) : RecommendationsApi.Callback {
        override fun onSuccess(result: List<Recommendation>?) {
            // A null result is reported as an empty list, so callers never see null.
            continuation.resume(result ?: emptyList())
        }

        override fun onError(message: String) {
            continuation.resumeWithException(DataException(message))
        }
    }

}
