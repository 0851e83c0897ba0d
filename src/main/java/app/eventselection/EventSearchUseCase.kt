/*
 * Searches the events held by the component's event source. getEvents takes one snapshot of the
 * stored list and emits its events one by one. search filters them in parallel with matchesQuery,
 * and search2 starts a search for each non-empty query from an upstream stream. Matching is
 * case-insensitive in the default locale.
 */
package app.eventselection

import app.event.EventDTO
import app.multievent.di.MultiEventComponent
import app.util.AppUtils
import io.reactivex.rxjava3.core.BackpressureStrategy
import app.eventselection.SearchTransformer
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.rx3.asFlowable
import org.reactivestreams.Publisher
import java.util.Locale

/**
 * Filters the stored events by a search query.
 */
class EventSearchUseCase(private val component: MultiEventComponent) : SearchTransformer {

    /**
     * Example: the query "Con" matches a regular event titled "Tech Conference" by substring. A
     * multi-event with code "ABC" matches only the whole code "abc" or a whole name, never "ab".
     */
    private fun matchesQuery(query: String, data: EventDTO): Boolean {
        val lowercaseQuery = query.lowercase(Locale.getDefault())
        val lowercaseTitle = (data.getTitle() ?: "").lowercase(Locale.getDefault())
        val lowercaseSubTitle = (data.getSubTitle() ?: "").lowercase(Locale.getDefault())

        // Multi-events match on their exact code or one of their names
        if (data.isMultiEvent) {
            val lowercaseMultiCode = (data.getMultiEventCode() ?: "").lowercase(Locale.getDefault())
            val lowercaseMultiName = (data.getMultiEventNames())
                .map { it.lowercase(Locale.getDefault()) }

            if (lowercaseMultiCode == lowercaseQuery || lowercaseMultiName.contains(lowercaseQuery)) {
                return true
            }
        } else if (AppUtils.isNotEmpty(lowercaseTitle) && lowercaseTitle.contains(lowercaseQuery) ||
            AppUtils.isNotEmpty(lowercaseSubTitle) && lowercaseSubTitle.contains(lowercaseQuery)
        ) {
            return true
        }
        return false
    }

    private fun getEvents(): Flowable<EventDTO> {
        return component.eventSource.getEvents().asFlowable()
            // Take only the first emitted list, then complete
            .compose<List<EventDTO>> { upstream ->
                Flowable.create<List<EventDTO>>({ emitter ->
                    emitter.setDisposable(upstream.subscribe(
                        { list ->
                            emitter.onNext(list)
                            // Completing after the first list keeps the stream finite, so a search
                            // ends instead of waiting for later updates. Errors and an empty
                            // source pass straight through.
                            emitter.onComplete()
                        },
                        { e -> emitter.tryOnError(e) },
                        { emitter.onComplete() },
                    ))
                }, BackpressureStrategy.LATEST)
            }
            .flatMapIterable { it }
    }

    /** Returns the events matching a case-insensitive query.  */
    fun search(query: String): Flowable<EventDTO> {
        // Filtering on computation threads and merging back with sequential does not keep list
        // order, so matches may arrive in any order.
        return getEvents()
            .parallel()
            .runOn(Schedulers.computation())
            .filter { matchesQuery(query, it) }
            .sequential()
    }

    override fun search2(upstream: Flowable<String>): Publisher<EventDTO> {
        // flatMap merges concurrent searches, so results for an earlier query may interleave with
        // those of a later one.
        return upstream
            .filter { it.isNotEmpty() }
            .flatMap { query -> search(query) }
    }
}
