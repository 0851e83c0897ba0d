/*
 * Serves events from component.eventSource as a finite stream of single events: getAllEvents takes
 * only the first emitted list, posts a PublicEventsFlag for it, then flattens it. Public queries
 * drop events with a private code and may sort or group them, while id lookups search every event,
 * private ones included. Refresh and access-time updates call the same source's suspend functions,
 * wrapped as Rx types.
 */
package app.eventselection

import app.event.EventDTO
import app.event.RefreshResult
import app.multievent.di.MultiEventComponent
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.flowables.GroupedFlowable
import kotlinx.coroutines.rx2.asFlowable
import kotlinx.coroutines.rx2.rxCompletable
import kotlinx.coroutines.rx2.rxSingle
import java.util.Date

class DefaultEventUseCase(private val component: MultiEventComponent) : EventUseCase {
    private val eventSortFactory: EventSortFactory = component.eventSortFactory

    private fun getAllEvents(): Flowable<EventDTO> {
        return component.eventSource
            .getEvents()
            .asFlowable()
            // Emits only the first list and then completes
            .compose { upstream ->
                Flowable.create<List<EventDTO>>({emitter ->
                    emitter.setDisposable(upstream.subscribe({events ->
                        emitter.onNext(events)
                        emitter.onComplete()
                    }, { throwable ->
                        emitter.onError(throwable)
                    }, {
                        emitter.onComplete()
                    }))
                }, BackpressureStrategy.LATEST)
            }
            .map { events ->
                PublicEventsFlag.updateFlag(events)
                events
            }
            .flatMapIterable { it }
    }

    private fun getPublicEvents(): Flowable<EventDTO> {
        return getAllEvents().filter { !it.hasPrivateCode }
    }

    fun getEvents(eventSort: EventSort): Flowable<EventDTO> {
        return getPublicEvents().sorted(eventSortFactory.getComparator(eventSort))
    }

    override fun getEvents(): Flowable<EventDTO> {
        return getPublicEvents()
    }

    override fun getGroupedEvents(eventSort: EventSort): Flowable<GroupedFlowable<GroupKey, EventDTO>> {
        return getEvents(eventSort).compose(component.eventGroupFactory.group(eventSort))
    }

    override fun refreshEventsWithEventRepositoryResult(): Single<RefreshResult> = rxSingle {
        component.eventSource.refreshEventsWithEventRepositoryResult()
    }

    override fun eventAccessed(eventDTO: EventDTO): Completable {
        return rxCompletable {
            component.eventSource.updateEvent(eventDTO.copy(accessedAt = Date()))
        }
    }

    override fun getEventById(eventId: String): Maybe<EventDTO> {
        // Searches private events too and completes empty when no id matches.
        return getAllEvents().filter { it.id == eventId }.firstElement()
    }

    override fun observeEventById(eventId: String): Flowable<EventDTO> {
        if (eventId.isEmpty()) {
            return Flowable.empty()
        }
        // An empty id gives an empty stream; otherwise a missing id ends the stream with
        // NoSuchElementException, unlike getEventById.
        return getAllEvents().filter { it.id == eventId }.firstOrError().toFlowable()
    }
}
