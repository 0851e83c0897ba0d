package app.schedule3

import data.catalog.SessionTypeSource
import io.reactivex.Observable as r_2
import schedule.ScheduleItemDetail
import java.util.Locale

open class TemporalItemsSource(private val allTemporalItemUseCases: List<SessionStream>) : SessionTypeSource {
    override fun fetchTypes(): r_2<List<ScheduleItemDetail>> {
        val observables = allTemporalItemUseCases.map { it.observeSessions() }
        // Combines the latest lists of every stream into one list of lists before sorting.
        val metaObservable = r_2.combineLatest(observables) { results -> results.toList() }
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

    protected open val comparator: Comparator<ScheduleItemDetail>
        get() = compareBy<ScheduleItemDetail>({ it.startTime }, { it.title2.lowercase(Locale.getDefault()) })
}
