/*
 * Copies each repository Recommendation into a RecommendationDTO, keeping list order and
 * converting only the object type; the other fields pass through unchanged, and an empty list maps
 * to an empty list. The class and method are open so subclasses can replace the mapping.
 */
package app.recommendations

import app.recommendations2.Recommendation

open class RecommendationMapper {
    open fun mapRecommendations(recommendations: List<Recommendation>): List<RecommendationDTO> = recommendations.map { recommendation ->
        RecommendationDTO(
            objectId = recommendation.objectId,
            objectType = recommendation.objectType.toObjectTypeDto(),
            recommendationType = recommendation.recommendationType,
            recommendationPhrase = recommendation.recommendationPhrase,
            recommendationIds = recommendation.recommendationIds
        )
    }
}
