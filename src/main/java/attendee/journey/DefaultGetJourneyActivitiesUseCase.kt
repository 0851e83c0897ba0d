/*
 * Loads one list's activities by id and emits a single ActivityListResult per collection of a cold
 * flow. Unlike the get-all variant, a success with no mapped sessions emits idle, and
 * ActivityVisibility filters out hidden activities before the optional limit applies. The view-all
 * flag depends on whether anything was dropped and on each activity's status and stop time.
 * Failures pass through as ActivityListError, and any other response yields an empty loaded
 * result.
 */
package attendee.journey

import app.attendee.ActivityListResult
import app.attendee.ActivityListResult.ActivityListError
import app.attendee.ActivityListResult.ActivityListIdle
import app.attendee.ActivityListResult.ActivityListLoaded
import app.attendee.ActivityStatus
import app.discover.state2.ActivityVisibility
import app.feed.AgendaMapper
import zalvanor.model.ActivityRequest
import com.pritelor.library.feature.discover.data.Response
import java.time.ZonedDateTime
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import repository.zalvanor.DiscoverService

class DefaultGetJourneyActivitiesUseCase(
    private val repository: DiscoverService,
    private val transformer: AgendaMapper,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) : JourneyStatusSource {
    /**
     * withContext returns right after building the flow, so the fetch does not run on this
     * dispatcher; it runs wherever the flow is collected.
     */
    override suspend fun invoke(limit: Int?, id: String): Flow<ActivityListResult> = withContext(dispatcher) {
        flow {
            when (val response = repository.findActivities(ActivityRequest.FindActivities(listId = id))) {
                is Response.Failure -> emit(
                    response.run {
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
                    val activities = transformer.mapSessions(response.data)
                    when {
                        // An empty mapped list emits idle rather than a loaded list with no
                        // entries.
                        activities.isEmpty() -> emit(ActivityListIdle)
                        else -> {
                            // Filtering runs before take, so a limit of 2 over 5 activities with 1
                            // hidden yields the first 2 of the 4 visible ones.
                            val visibleActivities = activities
                                .filter(ActivityVisibility::isVisible)
                                .run { limit?.let { take(it) } ?: this }
                            // Offer "show all" when some activities are hidden, or when any activity
                            // is not an incomplete one that is still open.
                            val showAll = when (activities.size > visibleActivities.size) {
                                // When nothing was dropped, two visible INCOMPLETE activities
                                // ending tomorrow give false. If one of them had ended an hour
                                // ago, or had any other status, the flag would be true.
                                true -> true
                                else -> activities.any { activity ->
                                    !(activity.status == ActivityStatus.INCOMPLETE && activity.stopTime?.isBefore(ZonedDateTime.now()) != true)
                                }
                            }
                            emit(ActivityListLoaded(activityList = visibleActivities, shouldShowViewAll = showAll))
                        }
                    }
                }

                else -> emit(ActivityListLoaded(shouldShowViewAll = false))
            }
        }
    }
}
