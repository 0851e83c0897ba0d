/*
 * Merges the sessions of all SessionStream sources into one sorted list, which is emitted again
 * whenever any source emits, once every source has emitted at least once. The combined array is
 * turned into a list, cast, flattened and sorted by start time, then by lower-cased title.
 */
package app.schedule3

import data.catalog.SessionTypeSource
import io.reactivex.Observable
import schedule.ScheduleItemDetail
import java.util.Locale

open class TemporalItemsSource(private val allTemporalItemUseCases: List<SessionStream>) : SessionTypeSource {
    override fun fetchTypes(): Observable<List<ScheduleItemDetail>> {
        val observables = allTemporalItemUseCases.map { it.observeSessions() }
        // With an empty source list, combineLatest completes without emitting anything.
        val metaObservable = Observable.combineLatest(observables) { results -> results.toList() }
        return metaObservable
            .cast(List::class.java)
            .map { results ->
                @Suppress("UNCHECKED_CAST")
                sortItems(results as List<List<ScheduleItemDetail>>)
            }
    }

    private fun sortItems(results: List<List<ScheduleItemDetail>>): List<ScheduleItemDetail> {
        return results
            .filterNotNull()
            .flatten()
            .sortedWith(comparator)
    }

    /**
     * Ties on start time are broken by the title lower-cased in the default locale.
     */
    protected open val comparator: Comparator<ScheduleItemDetail>
        get() = compareBy<ScheduleItemDetail>({ it.startTime }, { it.title2.lowercase(Locale.getDefault()) })
}
