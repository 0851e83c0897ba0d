/*
 * Produces a flow of recommendation DTOs for a request, taken either from the repository's remote
 * flow or from a single local lookup, depending on request.useRemote. Each emitted list first goes
 * through the translation map from the config, then through the RecommendationMapper.
 * Recommendations whose key has no entry in that map are dropped.
 */
package app.recommendations

import app.util.Logger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import recommendation.app.RecommendationConfig
import app.recommendations2.Recommendation
import app.recommendations2.RecommendationsRepository

class DefaultRecommendationsUseCase(
    config: RecommendationConfig,
    private val matchesRepository: RecommendationsRepository,
    private val transformer: RecommendationMapper
) : RecommendationsStream {

    companion object {
        private const val TAG = "DefaultRecommendationsUseCase"
    }

    /**
     * The mapping is read once, when the use case is built, and reused for every request.
     */
    private val translations = config.getMatchMapping()

    /**
     * For objectType.type "a" and recommendationType "b" the key is "a:::b". A match replaces the
     * recommendationType with the mapped value; a miss removes the item rather than keeping it
     * unchanged.
     */
    private fun applyTranslations(list: List<Recommendation>) = list.mapNotNull { rec ->
        val key = "${rec.objectType.type}:::${rec.recommendationType}"
        translations[key]?.let { rec.copy(recommendationType = it) }
    }

    override fun fetchRecommendations(request: RecommendationRequest): Flow<List<RecommendationDTO>> {
        val matches = when (request.useRemote) {
            // The remote flow is returned as is, so it may emit more than once.
            true -> matchesRepository.getRecommendations(
                request.source,
                request.objectTypes.toRemoteObjectTypes()
            )
            else -> flow {
                // A failure in the local lookup is logged and rethrown, so callers see the
                // error.
                val local = try {
                    matchesRepository.getRecommendationsLocal(
                        request.source,
                        request.objectTypes.toRemoteObjectTypes()
                    )
                } catch (ex: Exception) {
                    Logger.debug(TAG, "ERROR: $ex")
                    throw ex
                }
                emit(local)
            }
        }
        // Translation runs before the mapper, so the mapper sees only kept, retyped
        // recommendations.
        return matches.map { applyTranslations(it) }.map(transformer::mapRecommendations)
    }
}
