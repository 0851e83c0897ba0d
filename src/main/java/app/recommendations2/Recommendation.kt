/*
 * Holds one recommendation: its target object, its kind, an optional phrase and related ids.
 */
package app.recommendations2

data class Recommendation(
    val objectId: String,
    val objectType: RecommendationObjectType,
    val recommendationType : String,
    val recommendationPhrase: String?,
    val recommendationIds: List<String>
)
