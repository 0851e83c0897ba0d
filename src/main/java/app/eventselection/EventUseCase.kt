package app.eventselection

import app.event.EventDTO
import app.event.RefreshResult
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.flowables.GroupedFlowable

/**
 * The events of the multi-event list (MultiEventComponent.getRouter(); DefaultEventUseCase).
 */
interface EventUseCase {
    fun getEvents(): Flowable<EventDTO>
    fun getGroupedEvents(eventSort: EventSort): Flowable<GroupedFlowable<GroupKey, EventDTO>>
    fun refreshEventsWithEventRepositoryResult(): Single<RefreshResult>
    fun eventAccessed(eventDTO: EventDTO): Completable
    fun getEventById(eventId: String): Maybe<EventDTO>
    fun observeEventById(eventId: String): Flowable<EventDTO>
}
