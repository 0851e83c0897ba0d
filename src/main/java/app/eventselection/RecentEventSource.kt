/*
 * The recent-events counterpart of EventUseCase on RxJava 2. It has three abstract methods for the
 * event stream, its grouping and a refresh, each with a short-named default that forwards to it.
 */
package app.eventselection

import app.event.EventDTO
import app.event.RefreshResult
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.flowables.GroupedFlowable

/**
 * The recently dated events (MultiEventComponent.createCalendarHelper(); DefaultRecentEventUseCase).
 */
interface RecentEventSource {
    fun getRecentEvents(): Flowable<EventDTO>
    fun getGroupedEvents(eventSort: EventSort): Flowable<GroupedFlowable<GroupKey, EventDTO>>
    fun refreshEventsWithEventRepositoryResult(): Single<RefreshResult>

    /** The names the Java list pages call. */
    fun events(): Flowable<EventDTO> = getRecentEvents()

    fun eventsSorted(eventSort: EventSort): Flowable<GroupedFlowable<GroupKey, EventDTO>> = getGroupedEvents(eventSort)

    fun refresh(): Single<RefreshResult> = refreshEventsWithEventRepositoryResult()
}
