/*
 * Streams the repository's locked sessions, mapping each Event to a schedule detail through
 * ScheduleSessionMapper on every emission.
 */
package app.schedule3

import model.Event
import messaging.repository.MessageRepositoryApi
import io.reactivex.Observable
import schedule.ScheduleItemDetail

class LockedSessionsUseCase(
    private val repository: MessageRepositoryApi,
    private val transformer: ScheduleSessionMapper
) : SessionStream {
    @Suppress("UNCHECKED_CAST")
    override fun observeSessions(): Observable<List<ScheduleItemDetail>> {
        // The Flowable becomes an Observable; the cast only retypes the list.
        return repository.observeLockedSessions().map {
            mapSessions(it)
        }.toObservable().cast(List::class.java as Class<List<ScheduleItemDetail>>)
    }

    private fun mapSessions(sessions: List<Event>): List<ScheduleItemDetail> {
        return sessions.map { transformer.mapSession(it) }
    }
}
