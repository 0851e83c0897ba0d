/*
 * Suspending contract to read and save recommendations scoped by an optional source and object
 * type/subtype pairs; saving takes the same scope as reading.
 */
package recommendations.store

import app.recommendations2.Recommendation
import app.recommendations2.RecommendationObjectType

interface RecommendationsLocalStore {
    suspend fun getRecommendations(
        source: String?,
        objectTypes: List<RecommendationObjectType>
    ): List<Recommendation>
    suspend fun saveRecommendations(
        source: String?,
        objectTypes: List<RecommendationObjectType>,
        recommendations: List<Recommendation>
    )
}
