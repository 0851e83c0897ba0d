/*
 * An RxJava 2 contract for the event list: a stream of events, grouped streams for a sort, a
 * refresh that yields a RefreshResult, marking an event as accessed, and lookups by id.
 */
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

    /** The names the Java list pages call. */
    fun events(): Flowable<EventDTO> = getEvents()

    /**
     * The three short names are defaults that forward to the get and refresh methods, so
     * implementations supply only the six abstract ones.
     */
    fun eventsSorted(eventSort: EventSort): Flowable<GroupedFlowable<GroupKey, EventDTO>> = getGroupedEvents(eventSort)

    fun refresh(): Single<RefreshResult> = refreshEventsWithEventRepositoryResult()
}
