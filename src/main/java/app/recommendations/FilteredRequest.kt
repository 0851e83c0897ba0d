/*
 * A recommendation request carrying a Filter; it defaults to remote data.
 */
package app.recommendations

data class FilteredRequest(
    override val source: String?,
    override val objectTypes: List<ObjectTypeDTO>,
    val filter: Filter,
    override val useRemote: kotlin.Boolean = true
) : RecommendationRequest
