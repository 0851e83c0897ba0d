/*
 * Adapts a recommendations provider to the SessionRepository interface, turning its coroutine Flow
 * of results into RxJava Observables of ScheduleRecommendation lists. Each method builds a
 * FilteredRequest, calls fetch, logs any upstream error, maps every returned recommendation to a
 * ScheduleRecommendation and bridges the Flow with asObservable. Because catch emits nothing, an
 * error ends the stream normally with no list rather than reaching the Rx subscriber as onError.
 * fetchSessions sends a query for one type and tag with remote lookup enabled, while
 * fetchSessionsFor filters by given ids without remote lookup and reuses the caller's identifiers.
 */
package schedule.recommendations

import android.util.Log
import data.catalog.SessionRepository
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectTypes
import io.reactivex.Observable
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import schedule.ScheduleRecommendation
import kotlinx.coroutines.rx2.asObservable
import app.recommendations.FilteredRequest
import app.recommendations.ObjectTypeDTO as ObjectTypeDto
import app.recommendations.Filter as RecommendationFilter
import app.recommendations.RecommendationsProvider
import app.util.Logger

class ScheduleRecommendationsUseCase(
    private val recommendationsUseCase: RecommendationsProvider,
) : SessionRepository {

    /**
     * Fetches recommendations based on provided filters and query.
     *
     * @param query An optional search query string. Can be null.
     * @param type The object type to request recommendations for.
     * @param tagValue Optional value passed along with [type].
     * @return Stream emitting a list of [ScheduleRecommendation] objects.
     */
    override fun fetchSessions(
        query: String,
        type: String,
        tagValue: String,
    ): Observable<List<ScheduleRecommendation>> {
        Log.d(TAG, "getRecommendations: ")
        val objectTypes = listOf(
            ObjectTypeDto(
                type,
                tagValue,
            ),
        )

        // Positional arguments follow the order named at 295: the query fills source, the filter
        // is empty and true sets useRemote.
        val request = FilteredRequest(query, objectTypes, RecommendationFilter(), true)
        return recommendationsUseCase.fetch(request)
            .catch { e ->
                Logger.debug(
                    TAG,
                    "Error returned from recommendations API: $e",
                )
            }.map {
                // Every result is labelled ObjectTypes.session whatever type was requested, so
                // callers of this method get session identifiers only.
                it.recommendations.map { recommendation ->
                    ScheduleRecommendation(
                        objectIdentifier = ObjectIdentifier(
                            ObjectTypes.session,
                            recommendation.objectId,
                        ),
                        recommendationType = recommendation.recommendationType,
                        recommendationPhrase = recommendation.recommendationPhrase,
                        recommendationIds = recommendation.recommendationIds,
                    )
                }
            }.asObservable()
    }

    /**
     * Fetches recommendations for the given object identifiers.
     *
     * @param ids Object identifiers whose IDs filter the recommendations.
     * @return Stream that emits a list of [ScheduleRecommendation].
     */
    override fun fetchSessionsFor(
        ids: List<ObjectIdentifier>,
    ): Observable<List<ScheduleRecommendation>> {
        // associateBy keeps the last identifier for a repeated id, so with two identifiers sharing
        // id "7" the later one is reused in results.
        val mapOfIdWithObjectIdentifier = ids.associateBy { it.id }

        // Only the ids go into the filter; the full identifiers stay in the map above for
        // restoring them on the way back.
        val request =
            FilteredRequest(
                source = null,
                objectTypes = listOf(
                    ObjectTypeDto(
                        SESSION,
                    ),
                ),
                filter = RecommendationFilter(ids.map { it.id }),
                useRemote = false,
            )

        return recommendationsUseCase.fetch(request)
            .catch { e ->
                Logger.debug(
                    TAG,
                    "Error returned from recommendations API: $e",
                )
            }.map {
                // Results whose objectId was not among the requested ids fall back to a fresh
                // session identifier instead of being dropped.
                it.recommendations.map { recommendation ->
                    val objectIdentifier = mapOfIdWithObjectIdentifier[recommendation.objectId]
                        ?: ObjectIdentifier(ObjectTypes.session, recommendation.objectId)
                    ScheduleRecommendation(
                        objectIdentifier = objectIdentifier,
                        recommendationType = recommendation.recommendationType,
                        recommendationPhrase = recommendation.recommendationPhrase,
                        recommendationIds = recommendation.recommendationIds,
                    )
                }
            }.asObservable()
    }

    companion object {
        /**
         * Object-type code sent in fetchSessionsFor requests, separate from the
         * ObjectTypes.session type used on results.
         */
        private const val SESSION = "e"
        private const val TAG = "DefaultScheduleRecommendationsUseCase"
    }
}
