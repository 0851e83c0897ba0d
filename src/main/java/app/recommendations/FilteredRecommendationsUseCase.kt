/*
 * Wraps a RecommendationsStream and passes each emitted DTO list through a RecommendationFilter,
 * then wraps the result in FilteredRecommendations. The filter is built from the request source,
 * the config, the access validator, the mapper and the request filter's object ids. The default
 * mapper resolves a DTO to a DataObject through its short object type and its object id.
 */
package app.recommendations

import access.AccessRestrictionValidator
import app.content.DataObject
import app.model.ObjectType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import recommendation.app.RecommendationConfig

class FilteredRecommendationsUseCase(
    private val recommendationsUseCase: RecommendationsStream,
    private val config: RecommendationConfig,
    private val accessRestrictionValidator: AccessRestrictionValidator,
    private val mapper: (RecommendationDTO) -> DataObject = {
        ObjectType.getFromShortType(it.objectType.type).getDataObjectFromSerial(it.objectId)
    }
) : RecommendationsProvider {

    // A new filter is built for each emitted list rather than once per call.
    override fun fetch(request: FilteredRequest): Flow<FilteredRecommendations> =
        recommendationsUseCase.fetchRecommendations(request)
            .map { comments ->
                RecommendationFilter(
                    request.source,
                    config,
                    accessRestrictionValidator,
                    mapper,
                    request.filter.objectIds
                ).filterList(comments)
            }
            .map { FilteredRecommendations(it) }

}
