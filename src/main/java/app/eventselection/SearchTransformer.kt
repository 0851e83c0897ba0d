/*
 * An RxJava 3 transformer from query strings to events. apply forwards to search2, so implementers
 * write search2 and pass the object to compose(). Its types differ from the RxJava 2 Flowables of
 * EventUseCase.
 */
package app.eventselection

import app.event.EventDTO
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableTransformer
import org.reactivestreams.Publisher

/**
 * Turns a stream of search queries into the matching events (MultiEventComponent.createViewModel();
 * EventSearchUseCase); SearchPresenter composes its query stream with it.
 */
interface SearchTransformer : FlowableTransformer<String, EventDTO> {
    fun search2(upstream: Flowable<String>): Publisher<EventDTO>

    override fun apply(upstream: Flowable<String>): Publisher<EventDTO> = search2(upstream)
}
