/*
 * Loads events matching a filter's start, stop and categories, converts each through the
 * transformer, and sorts them by start time and then by title. The coroutine stream is bridged to
 * a Flowable and then to an Observable, so every repository update yields a freshly converted and
 * sorted list.
 */
package app.schedule3

import io.reactivex.Observable
import kotlinx.coroutines.rx2.asFlowable
import messaging.repository.MessageRepositoryApi
import app.filter.SessionFilter
import model.BeaconDelegate
import model.Event
import schedule.ScheduleItemDetail
import java.util.Locale

open class SessionFilterUseCase (
    protected open val repository: MessageRepositoryApi,
    protected open val transformer: SessionTransformer,
) {
    @Suppress("UNCHECKED_CAST")
    open fun getFilteredSessions(filter: SessionFilter): Observable<List<ScheduleItemDetail>> =
        repository.observeFilteredItems(BeaconDelegate(filter.start, filter.stop, filter.categories)).asFlowable()
            .map { transformSessions(it) }
            .map { sessionList -> sortSessions(sessionList) }
            .toObservable()
            .cast(List::class.java) as Observable<List<ScheduleItemDetail>>

    private fun transformSessions(sessions: List<Event>): List<ScheduleItemDetail> =
        sessions.map { transformer.toSessionItem(it) }

    private fun sortSessions(list: List<ScheduleItemDetail>) =
        list.sortedWith(comparator)

    /**
     * Open so subclasses can change the ordering. Ties on start time fall back to title2
     * lowercased with the default locale, so "apple" and "Banana" sort alphabetically regardless
     * of case.
     */
    protected open val comparator: Comparator<ScheduleItemDetail>
        get() = compareBy<ScheduleItemDetail>({ it.startTime }, { it.title2.lowercase(Locale.getDefault()) })
}
