package app.recommendations

/**
 * The recommendations of one request that passed its filter, in the order they were received.
 */
data class FilteredRecommendations(val recommendations: List<RecommendationDTO>)
