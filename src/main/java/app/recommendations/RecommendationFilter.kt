/*
 * Applies two filters in sequence to a request's raw recommendations.
 */
package app.recommendations

import access.AccessRestrictionValidator
import app.content.DataObject
import recommendation.app.RecommendationConfig

/**
 * Keeps the recommendations of a request that name one of the requested object ids (all of them
 * when no ids are given) and, when matches respect permissions, whose item the attendee may see.
 */
class RecommendationFilter(
    private val source: String?,
    private val config: RecommendationConfig,
    private val accessRestrictionValidator: AccessRestrictionValidator,
    private val mapper: (RecommendationDTO) -> DataObject,
    private val objectIds: List<String>?,
) {
    /**
     * Keeps the input order. The id check runs first, so mapper and isAllowed run only for id
     * matches. When isMatchesRespectPermissions() is false, mapper is never called. A null
     * objectIds keeps everything, but an empty list keeps nothing. Example: ids ["a"] on objects
     * a, b, a keeps both a entries.
     */
    fun filterList(recommendations: List<RecommendationDTO>): List<RecommendationDTO> =
        recommendations
            .filter { objectIds == null || it.objectId in objectIds }
            .filter { !config.isMatchesRespectPermissions() || accessRestrictionValidator.isAllowed(mapper(it)) }
}
