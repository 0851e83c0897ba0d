/*
 * Read-only contract for a recommendation: target object id and type, match type, serials, phrase.
 */
package app.data

import app.recommendations2.RecommendationObjectType

interface Recommendation {
    val recommendationType: String
    val objectType: RecommendationObjectType
    val objectId: String
    val recommendationSerials: Collection<String>?
    val recommendationPhrase: String?
}
