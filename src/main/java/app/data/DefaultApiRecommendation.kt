/*
 * Immutable Recommendation implementation holding an object id and type, a match type, and an
 * optional phrase and serial collection.
 */
package app.data

import app.recommendations2.RecommendationObjectType

data class DefaultApiRecommendation(
    override val objectId: String,
    override val objectType: RecommendationObjectType,
    override val recommendationType: String,
    override val recommendationPhrase: String?,
    override val recommendationSerials: Collection<String>?,
) : Recommendation
