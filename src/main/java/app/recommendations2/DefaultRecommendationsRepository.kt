/*
 * Fetches recommendations from a remote item source, caches them in a local store, and combines
 * the two into one flow. getRecommendationsRemote maps each fetched item to a Recommendation,
 * saves the list under the resolved id, and returns it. getRecommendations first reads the local
 * store, then calls the remote path. If the remote call throws, it falls back to the local result.
 * The flow it returns is shared in the injected scope while it has subscribers.
 */
package app.recommendations2

import app.data.ItemRepository
import app.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.shareIn
import recommendations.store.RecommendationsLocalStore

class DefaultRecommendationsRepository(
    private val recommendationsApiRegistry: ItemRepository,
    private val recommendationsLocalStore: RecommendationsLocalStore,
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
) : RecommendationsRepository {

    companion object {
        private const val TAG = "DefaultRecommendationsRepository"
        private const val DEFAULT_ID = "eventbase"
    }

    override suspend fun getRecommendationsRemote(
        id: String?,
        objectTypes: List<RecommendationObjectType>
    ): List<Recommendation> {
        // A null, empty or whitespace-only id is replaced by DEFAULT_ID, and that resolved id is
        // used for both the fetch and the save.
        val effectiveId = id.takeIf { !it.isNullOrBlank() } ?: DEFAULT_ID
        
        val items = recommendationsApiRegistry.fetchItems(effectiveId, objectTypes)
        
        // Convert to Recommendation objects
        val recommendations: List<Recommendation> = items.map { item ->
            Recommendation(
                objectId = item.objectId,
                objectType = item.objectType,
                recommendationType = item.recommendationType,
                recommendationPhrase = item.recommendationPhrase,
                recommendationIds = item.recommendationSerials?.toList() ?: emptyList()
            )
        }
        
        // Save to local storage
        recommendationsLocalStore.saveRecommendations(effectiveId, objectTypes, recommendations)
        
        // The list returned here is the same list that was just passed to the local store.
        return recommendations
    }

    override suspend fun getRecommendationsLocal(id: String?, objectTypes: List<RecommendationObjectType>): List<Recommendation> {
        return recommendationsLocalStore.getRecommendations(id, objectTypes)
    }

    /**
     * Each call builds a new shared flow. With WhileSubscribed, the upstream starts on the first
     * subscriber and stops when the last one leaves, and with no replay a late subscriber misses
     * earlier emissions.
     */
    override fun getRecommendations(id: String?, objectTypes: List<RecommendationObjectType>): Flow<List<Recommendation>> {
        return flow {
            // Emit local data first
            val localData = try {
                getRecommendationsLocal(id, objectTypes).also {
                    // An empty cached list is not emitted, so collectors with no cache first see
                    // the remote result.
                    if (it.isNotEmpty()) emit(it)
                }
            } catch (e: Exception) {
                // If the local read throws, an empty list is emitted at once and kept as the
                // fallback for a failed remote call.
                emit(emptyList())
                Logger.debug(TAG, "getRecommendationsLocal: ERROR: $e")
                emptyList()
            }

            // Then fetch fresh data and emit it
            try {
                val remoteData = getRecommendationsRemote(id, objectTypes)
                emit(remoteData)
            } catch (e: Exception) {
                // If the remote call fails, the cached list is emitted again, or an empty list
                // when the cache was empty or failed to load.
                emit(localData)

                Logger.debug(TAG, "getRecommendationsRemote: ERROR: $e")
            }
        }.shareIn(coroutineScope, SharingStarted.WhileSubscribed())
    }
}
