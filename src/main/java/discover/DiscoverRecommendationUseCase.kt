/*
 * Builds recommended sessions for a discover search. It chains a recommendation fetch, a lookup of
 * the recommended ids through scheduleRepository, and several stream transformers. getSearchFlow
 * gives an empty flow when the repository or any of source, sourceId or subtype is null. Otherwise
 * it trims the matching items to the limit and maps them to session items. It then passes them
 * through the extra data, actions and ScheduleGrouper transformers, wraps the grouped map with a
 * count, and exposes the Rx chain as a Flow.
 */
package discover

import app.actions2.ActionsUseCase
import app.discover.usecase.SearchFlowSource
import recommendations.RecommendedSessions
import app.util.Logger
import app.schedule3.ScheduleGrouper
import app.schedule3.SessionTransformer
import model.BeaconDelegate as ScheduleFilter
import data.catalog.EventTypeUseCase
import data.catalog.SessionRepository
import messaging.repository.MessageRepositoryApi
import schedule.ScheduleItemDetail
import schedule.PageKey
import schedule.ScheduleItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx2.asFlow
import kotlinx.coroutines.rx2.asObservable
import java.time.ZoneOffset
import java.time.ZonedDateTime

/**
 * Use case for getting discover recommendations
 */
open class DiscoverRecommendationUseCase(
    private val useCase: SessionRepository?,
    private val scheduleRepository: MessageRepositoryApi,
    private val transformer: SessionTransformer,
    private val extraDataUseCase: EventTypeUseCase,
    private val actionsUseCase: ActionsUseCase<ScheduleItemDetail>
) : SearchFlowSource {

    override fun getSearchFlow(
        source: String?,
        sourceId: String?,
        subtype: String?,
        limit: Int?,
        time: ZonedDateTime?
    ): Flow<RecommendedSessions> {
        // limit and time are optional, but any null here yields a flow that completes without
        // emitting.
        return if (useCase == null ||
            source == null ||
            subtype == null ||
            sourceId == null
        ) {
            Logger.info(
                "DefaultGetDiscoverRecommendationUseCase",
                "Returning empty recommendations, one of the required values is null: " +
                    "useCase = $useCase, source = $source, subtype = $subtype, $sourceId = null"
            )
            emptyFlow()
        } else {
            // Number of sessions found before the limit is applied
            var count = 0

            // Asks for one item more than limit, e.g. limit 5 gives a filter limit of 6, so count
            // can exceed the shown items by one. The start defaults to now, converted to UTC.
            val filter = ScheduleFilter(
                start = (time ?: ZonedDateTime.now()).withZoneSameInstant(ZoneOffset.UTC),
                categories = null,
                limit = limit?.plus(1)?.toLong()
            )

            useCase.fetchSessions(source, sourceId, subtype)
                .flatMap { scheduleRecommendations ->
                    val sessionIds = scheduleRecommendations.map { it.objectIdentifier }
                    // Duplicate object identifiers collapse in the set, so each id is requested
                    // once.
                    scheduleRepository.observeItemsByIds(filter, sessionIds.toSet())
                        .map { list ->
                            count = list.size

                            if (limit != null) {
                                list.take(limit)
                                    .map(transformer::toSessionItem)
                            } else {
                                list.map(transformer::toSessionItem)
                            }
                        }
                        .asObservable()
                }
                .compose(extraDataUseCase)
                .compose(actionsUseCase)
                .compose(ScheduleGrouper())
                .map {
                    toRecommendationResult(count, it)
                }.asFlow()
        }
    }

    private fun toRecommendationResult(
        count: Int,
        sessionMap: Map<PageKey, List<ScheduleItem>>
    ): RecommendedSessions {
        return RecommendedSessions(count, sessionMap)
    }
}
