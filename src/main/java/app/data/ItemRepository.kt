package app.data

import app.recommendations2.RecommendationObjectType

interface ItemRepository {

    /**
     * Null is a separate result from an empty list of recommendations.
     */
    suspend fun fetchItems(query: String, types: List<RecommendationObjectType>): List<Recommendation>?
    fun cacheItems(query: String, api: RecommendationsApi<*>)

}
