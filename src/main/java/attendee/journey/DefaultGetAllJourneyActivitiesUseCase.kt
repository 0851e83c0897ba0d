/*
 * Fetches the activities of one list by its id and turns the single response into one
 * ActivityListResult inside a cold flow. A failure becomes ActivityListError carrying the
 * service's fields. A success is mapped by AgendaMapper and optionally capped. Any other response
 * becomes an empty loaded result without the view-all link. Each collection of the returned flow
 * sends its own request.
 */
package attendee.journey

import app.attendee.ActivityListResult
import app.attendee.ActivityListResult.ActivityListError
import app.attendee.ActivityListResult.ActivityListLoaded
import app.feed.AgendaMapper
import zalvanor.model.ActivityRequest
import com.pritelor.library.feature.discover.data.Response
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import repository.zalvanor.DiscoverService

class DefaultGetAllJourneyActivitiesUseCase(
    private val repository: DiscoverService,
    private val transformer: AgendaMapper,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) : JourneyStatusUseCase {
    /**
     * withContext only switches threads while the flow is built; fetchActivities runs later, in
     * the collector's context, when the flow is collected.
     */
    override suspend fun invoke(limit: Int?, id: String): Flow<ActivityListResult> = withContext(dispatcher) {
        flow {
            // The request carries only the list id and never the limit, so the full list is always
            // fetched and then trimmed locally.
            when (val response = repository.findActivities(ActivityRequest.FindActivities(listId = id))) {
                is Response.Failure -> emit(
                    response.run {
                        // Failure fields are copied as-is so the caller can show the service's own
                        // title and detail.
                        ActivityListError(
                            title = title,
                            code = code,
                            status = status,
                            detail = detail,
                            error = error,
                        )
                    },
                )

                is Response.Success -> {
                    // The limit is applied after mapping, so a limit of 3 over 10 sessions emits
                    // the first 3 mapped activities.
                    val activities = transformer.mapSessions(response.data).run {
                        // A null limit keeps the whole list, and take also returns the whole list
                        // when the limit exceeds its size. A limit of 0 gives an empty list, and a
                        // negative one makes take throw.
                        limit?.let { take(it) } ?: this
                    }
                    // showAll is always true on success, even when the list is empty or untouched
                    // by the limit.
                    emit(ActivityListLoaded(activityList = activities, shouldShowViewAll = true))
                }

                else -> emit(ActivityListLoaded(shouldShowViewAll = false))
            }
        }
    }
}
