/*
 * Sends an activity status update for one id and emits the refreshed list as a single
 * ActivityListResult per collection of a cold flow. The request carries the journey's summary.
 * AgendaMapper maps the success data, and the injected ActivityFilter then trims it. The view-all
 * flag first compares the full and trimmed lists, then checks each activity's status and stop
 * time. Failures become ActivityListError, and any other response becomes an empty loaded result
 * without the link.
 */
package attendee.journey

import app.attendee.ActivityListResult
import app.attendee.ActivityListResult.ActivityListError
import app.attendee.ActivityListResult.ActivityListLoaded
import app.attendee.ActivityStatus
import app.attendee.Journey
import app.attendee.toSummary
import app.feed.AgendaMapper
import zalvanor.model.ActivityRequest
import com.pritelor.library.feature.discover.data.Response
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import repository.zalvanor.DiscoverService
import java.time.ZonedDateTime

/**
 * ActivityFilter is injected here, whereas the list use cases apply visibility and limit inline.
 */
class DefaultUpdateJourneyActivityStatusUseCase(
    private val repository: DiscoverService,
    private val transformer: AgendaMapper,
    private val filter: ActivityFilter,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : UpdateActivityStatusUseCase {
    /**
     * Emits exactly one result per collection: a loaded list, an error, or an empty list for any
     * other response.
     */
    override suspend operator fun invoke(
        journey: Journey,
        id: String,
        limit: Int?
    ) : Flow<ActivityListResult>
    = withContext(dispatcher) {
        // Nothing is requested until the flow is collected. Each collection sends a fresh request.
        flow {
            // Unlike the read use cases, the limit is sent to the service along with the id and
            // journey summary, and the filter also receives it for the returned data.
            when (val response = repository.updateActivity(
                ActivityRequest.UpdateActivity(id, limit, journey.toSummary())
            )) {
                is Response.Success -> {
                    // Filtering and the view-all check both work on the full mapped list, so
                    // allItems must stay unfiltered.
                    val allItems = transformer.mapSessions(response.data)
                    // The flag below relies only on the size difference, so any filter that
                    // returns fewer items, for whatever reason, turns the link on.
                    val displayItems = filter.filter(limit, allItems)
                    emit(
                        ActivityListLoaded(
                            displayItems,
                            shouldShowViewAll = run {
                                // The "view all" link is shown whenever the filter dropped at
                                // least one item, whether hidden by the visibility rule or cut by
                                // the limit.
                                if (allItems.size > displayItems.size) {
                                    // For example, if the filter returns 4 of 6 mapped activities,
                                    // the link shows without any status being checked.
                                    return@run true
                                } else {
                                    // Also shown when any activity is not an incomplete one that is still upcoming.
                                    allItems.any { activity ->
                                        val scheduledTime = activity.stopTime
                                        // Only an incomplete activity whose time has not passed
                                        // yet is excluded. A null scheduledTime counts as
                                        // upcoming, and the time is compared against the clock
                                        // when the flow runs.
                                        !(activity.status == ActivityStatus.INCOMPLETE &&
                                                (scheduledTime == null || !scheduledTime.isBefore(ZonedDateTime.now())))
                                    }
                                }
                            }
                        )
                    )
                }

                is Response.Failure -> emit(
                    ActivityListError(
                        response.title,
                        response.code,
                        response.status,
                        response.detail,
                        response.error
                    )
                )

                else -> emit(ActivityListLoaded(shouldShowViewAll = false))
            }
        }
    }
}
