package app.discover

import recommendation.model.RecommendationType

/**
 * Each container knows its position and which recommendation type it shows.
 */
sealed interface DiscoverContainer {
    val index: Int
    val type: RecommendationType
}
