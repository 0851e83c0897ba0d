/*
 * Contract that turns a FilteredRequest into a flow of FilteredRecommendations.
 */
package app.recommendations

import kotlinx.coroutines.flow.Flow

interface RecommendationsProvider {
    fun fetch(request: FilteredRequest): Flow<FilteredRecommendations>
}
