/*
 * Common request fields: source, wanted object types and whether remote data is used.
 */
package app.recommendations

interface RecommendationRequest {
    val source: String?
    val objectTypes: List<ObjectTypeDTO>
    val useRemote: kotlin.Boolean
}
