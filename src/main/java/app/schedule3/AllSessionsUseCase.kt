/*
 * Streams every repository item as a schedule detail, converting each Event through the injected
 * SessionTransformer on every emission.
 */
package app.schedule3

import model.Event
import messaging.repository.MessageRepositoryApi
import io.reactivex.Observable
import schedule.ScheduleItemDetail

open class AllSessionsUseCase(
    protected open val repository: MessageRepositoryApi,
    protected open val transformer: SessionTransformer
) : SessionStream {

    @Suppress("UNCHECKED_CAST")
    override fun observeSessions(): Observable<List<ScheduleItemDetail>> {
        // The repository Flowable becomes an Observable, and the cast only retypes the mapped list
        // to the declared element type.
        return repository.observeAllItems().map {
            mapSessions(it)
        }.toObservable().cast(List::class.java as Class<List<ScheduleItemDetail>>)
    }

    private fun mapSessions(sessions: List<Event>): List<ScheduleItemDetail> {
        return sessions.map { transformer.toSessionItem(it) }
    }
}
