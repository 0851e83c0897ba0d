/*
 * Produces a stream of the schedule items running at the current moment, for the today carousel.
 * Item lists from the session-type source are filtered again whenever either the list or the
 * current time emits, and only items whose start-to-end span contains now are kept. A repeat of
 * the same result is dropped. The remaining list is handed to Rx as an Observable and passes
 * through the event-type transformer, the supplied actions transformer and an action filter. The
 * output is then narrowed back to ScheduleItemDetail and returned as a Flow.
 */
package session.today

import app.action.ActionEntry
import app.actions2.ActionsUseCase
import app.schedule3.ActionFilterUseCase
import data.catalog.EventTypeUseCase
import data.catalog.SessionTypeSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.rx2.asFlow
import kotlinx.coroutines.rx2.asObservable
import schedule.ScheduleItemDetail

open class TodayCarouselSessionsUseCase(
    private val allTemporalItemsUseCase: SessionTypeSource,
    private val extraDataUseCase: EventTypeUseCase,
    private val actionActivePredicates: () -> Set<ActionEntry>,
    private val currentTimeFlow: CurrentTimeFlow,
)
{
    /**
     * The action predicates lambda is invoked once per call, so the action filter uses the set
     * current when getAllItems is called, not when items later emit.
     */
    open fun getAllItems(
        actionsUseCase: ActionsUseCase<ScheduleItemDetail>,
    ): Flow<List<ScheduleItemDetail>>
    {
        return allTemporalItemsUseCase
            .fetchTypes()
            .asFlow()
            .combine(currentTimeFlow.flow()) { items, now ->
                val tz = now.zone
                // Each start and end is converted into the zone of the current time before
                // comparison; an item starting exactly now is kept, one ending exactly now is
                // dropped.
                items.filter { item ->
                    val startTime = item
                        .startTime
                        .toOffsetDateTime()
                        .atZoneSameInstant(tz)
                    val endTime = item
                        .endTime
                        .toOffsetDateTime()
                        .atZoneSameInstant(tz)
                    // Only care if now is *after* start & *before* end.
                    startTime <= now && endTime > now
                }
            }
            .distinctUntilChanged()
            .asObservable()
            .compose(extraDataUseCase)
            .compose(actionsUseCase)
            .compose(ActionFilterUseCase(actionActivePredicates()))
            // Only return ScheduleItemDetail items
            .map { filterTemporalItems(it) }
            .asFlow()
    }

    /**
     * Drops any element the composed transformers emit that is not a ScheduleItemDetail, keeping
     * the order of the rest.
     */
    private fun filterTemporalItems(
        list: List<*>,
    ): List<ScheduleItemDetail>
    {
        return list.mapNotNull { it as? ScheduleItemDetail }
    }
}
