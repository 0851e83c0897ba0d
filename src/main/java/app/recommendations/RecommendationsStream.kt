/*
 * Contract that streams recommendation DTO lists answering any RecommendationRequest.
 */
package app.recommendations

import kotlinx.coroutines.flow.Flow

interface RecommendationsStream {
    fun fetchRecommendations(request: RecommendationRequest): Flow<List<RecommendationDTO>>
}
