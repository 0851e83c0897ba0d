/*
 * Declares access to recommendations as a cached read, a remote fetch, and a flow combining both;
 * only the flow method does not suspend.
 */
package app.recommendations2

import kotlinx.coroutines.flow.Flow

interface RecommendationsRepository {
    suspend fun getRecommendationsLocal(id: String?, objectTypes: List<RecommendationObjectType>): List<Recommendation>
    suspend fun getRecommendationsRemote(id: String?, objectTypes: List<RecommendationObjectType>): List<Recommendation>
    fun getRecommendations(id: String?, objectTypes: List<RecommendationObjectType>): Flow<List<Recommendation>>
}
