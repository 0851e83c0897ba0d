/*
 * Carries one recommendation for an object: its type, an optional phrase and the recommended ids.
 */
package app.recommendations

data class RecommendationDTO(
    val objectId: String,
    val objectType: ObjectTypeDTO,
    val recommendationType: String,
    val recommendationPhrase: String?,
    val recommendationIds: List<String>,
)
