package recommendation.model

/**
 * A recommendation entry with its load state, identity and kind, ordered by priority.
 */
interface RecommendationItem {
    val priority: Int
    val state: LoadState
    val id: String
    val type: RecommendationType
}
