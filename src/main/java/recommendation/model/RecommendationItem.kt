package recommendation.model

/**
 * A recommendation entry with its load state, identity and kind, ordered by sortOrder.
 */
interface RecommendationItem {
    val sortOrder: Int
    val currentState: LoadState
    val id: String
    val title: String
    val type: RecommendationType
}
