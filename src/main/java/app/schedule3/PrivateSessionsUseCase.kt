/*
 * Streams private sessions from the repository, mapping each Event to a schedule detail through
 * TimelineSessionMapper on every emission.
 */
package app.schedule3

import model.Event
import messaging.repository.MessageRepositoryApi
import io.reactivex.Observable
import schedule.ScheduleItemDetail

open class PrivateSessionsUseCase(protected open val repository: MessageRepositoryApi, protected open val
transformer: TimelineSessionMapper) : SessionStream {

    @Suppress("UNCHECKED_CAST")
    override fun observeSessions(): Observable<List<ScheduleItemDetail>> {
        // The Flowable becomes an Observable; the cast only retypes the list.
        return repository.observePrivateSessions().map {
            mapSessions(it)
        }.toObservable().cast(List::class.java as Class<List<ScheduleItemDetail>>)
    }

    private fun mapSessions(sessions: List<Event>): List<ScheduleItemDetail> {
        return sessions.map { transformer.mapSession(it) }
    }
}
