package app.data

import app.recommendations2.RecommendationObjectType

interface ItemRepository {

    /**
     * An empty list when no API of the source supports the types or the request timed out.
     */
    suspend fun fetchItems(query: String, types: List<RecommendationObjectType>): List<Recommendation>
    fun cacheItems(query: String, api: RecommendationsApi<*>)

}
