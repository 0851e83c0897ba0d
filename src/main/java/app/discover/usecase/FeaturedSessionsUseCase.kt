/*
 * Builds the featured sessions stream. The repository query asks for one row more than requested,
 * and the map step records how many rows came back before trimming the list. The Rx chain then
 * adds extra data and actions, groups the sessions and pairs the count with the groups. Because of
 * the extra row, a count above the requested number shows that more sessions exist than were kept.
 * The flow becomes an Observable for the compose steps and a Flow again at the end.
 */
package app.discover.usecase

import app.actions2.ActionsUseCase
import dallaRo.FeaturedSessions
import schedule.ScheduleItemDetail
import app.schedule3.ScheduleGrouper
import app.schedule3.SessionTransformer
import model.BeaconDelegate as SessionQuery
import data.catalog.EventTypeUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import messaging.repository.MessageRepositoryApi
import kotlinx.coroutines.rx2.asFlow
import kotlinx.coroutines.rx2.asObservable
import java.time.ZoneOffset
import java.time.ZonedDateTime

/**
 * Look up the upcoming sessions, providing a limited list of featured sessions as items, the total number of
 * sessions available and the grouped sessions.
 *
 * Returns a Flow that emits a FeaturedSessions after fetching and processing is complete.
 *
 * @property scheduleRepository The repository for retrieving session schedule data.
 * @property transformer The transformer for converting session data models.
 * @property extraDataUseCase The use case adding extra data to the sessions.
 * @property actionsUseCase The use case adding actions to the sessions.
 */
class FeaturedSessionsUseCase(
    private val scheduleRepository: MessageRepositoryApi,
    private val transformer: SessionTransformer,
    private val extraDataUseCase: EventTypeUseCase,
    private val actionsUseCase: ActionsUseCase<ScheduleItemDetail>,
) : ScheduleFlowSource {
    /**
     * A null integer passes no limit to the query, and a null time means now, shifted to UTC
     * before querying. integer must not be negative, because take rejects negative counts.
     */
    override fun getScheduleFlow(
        integer: Int?,
        time: ZonedDateTime?,
    ): Flow<FeaturedSessions> {
        // The count is written inside the map step and read in the final wrap, so it holds the
        // size of the latest emission before trimming.
        var count = 0
        // Get the upcoming sessions from the given time, one more than requested
        val upcomingSessions =
            scheduleRepository.observeFilteredItems(
                SessionQuery(
                    start = (time ?: ZonedDateTime.now()).withZoneSameInstant(ZoneOffset.UTC),
                    limit = integer?.plus(1)?.toLong(),
                ),
            )
        // For example, with integer 3 the query limit is 4. If 4 sessions come back, count is 4
        // and 3 are kept, which signals more; if only 2 come back, count is 2 and both are kept.
        return upcomingSessions
            .map { sessions ->
                count = sessions.size
                // With no limit every fetched session is kept and the count equals the list size.
                if (integer == null) {
                    sessions.map(transformer::toSessionItem)
                } else {
                    // Keep only the requested number of sessions
                    sessions.take(integer).map(transformer::toSessionItem)
                }
            }
            .asObservable()
            // Add extra data to the sessions
            .compose(extraDataUseCase)
            // Add actions to the sessions
            .compose(actionsUseCase)
            // Group the sessions
            .compose(ScheduleGrouper())
            // Wrap the total count and the grouped sessions
            .map { sessionMap -> FeaturedSessions(count, sessionMap) }
            .asFlow()
    }
}
