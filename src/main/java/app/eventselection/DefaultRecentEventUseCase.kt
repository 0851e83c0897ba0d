/*
 * Streams recently dated events: each getEvents call takes the first list from the event source,
 * posts a PublicEventsFlag, keeps events dated after a cutoff and sorts them before emitting them
 * one by one. Unlike DefaultEventUseCase, events with a private code are kept.
 */
package app.eventselection

import app.event.EventDTO
import app.event.RefreshResult
import app.multievent.di.MultiEventComponent
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.flowables.GroupedFlowable
import kotlinx.coroutines.rx2.asFlowable
import kotlinx.coroutines.rx2.rxSingle
import java.util.Calendar
import java.util.Date

class DefaultRecentEventUseCase(
    private val component: MultiEventComponent,
    private val calendar: Calendar
) : RecentEventSource {
    private val eventSortFactory = component.eventSortFactory
    private val eventGroupFactory = component.eventGroupFactory

    fun getEvents(eventSort: EventSort): Flowable<EventDTO> {
        val ms = component.createTileConfig().cacheDuration
        // The cutoff is fixed when getEvents is called, from the injected calendar minus the tile
        // config's cacheDuration in ms; at time 10,000,000 with cacheDuration 3,600,000, only
        // events after 6,400,000 are kept.
        val oldestDate = Date(calendar.timeInMillis - ms)
        return component.eventSource
            .getEvents()
            .asFlowable()
            // Emits only the first list and then completes
            .compose { upstream ->
                Flowable.create<List<EventDTO>>({emitter ->
                    emitter.setDisposable(upstream.subscribe({events ->
                        emitter.onNext(events)
                        // Completing after the first list makes the stream finite, so later
                        // updates from the source are not seen.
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

                events.filter {
                    // Events with a null date are dropped, and an event exactly at the cutoff is
                    // excluded because after is strict.
                    it.date?.after(oldestDate) ?: false
                }.sortedWith(eventSortFactory.getComparator(eventSort))
            }
            .flatMapIterable { it }
    }

    override fun getRecentEvents() = getEvents(EventSort(3))

    override fun getGroupedEvents(eventSort: EventSort): Flowable<GroupedFlowable<GroupKey, EventDTO>> {
        return getEvents(eventSort).compose(eventGroupFactory.group(eventSort))
    }

    override fun refreshEventsWithEventRepositoryResult(): Single<RefreshResult> {
        return rxSingle { component.eventSource.refreshEventsWithEventRepositoryResult() }
    }
}
