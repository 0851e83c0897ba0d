/*
 * Describes each entry of Discover.containers by a sort order and a recommendation type.
 */
package app.discover

import recommendation.model.RecommendationType

interface DiscoverContainer {
    val sortOrder: Int
    val type: RecommendationType
}
