package app.filter

import filter2.FilterValue
import io.reactivex.Observable
import timing.CountItem

/**
 * Holds a group of filters and exposes their selections, combined predicate and change state as
 * streams.
 */
interface FilterManager {
    fun observeSelectedItems(): Observable<List<CountItem>>
    fun setValues(values: List<FilterValue<*>>)
    fun getFilters(): List<FilterDefinition<*,*>>
    fun getId(): String
    fun observeFilter(): Observable<Predicate>
    fun allValues(): Observable<List<*>>

    /**
     * Whether the filter has been changed from its default values
     */
    fun observeChanged(): Observable<Boolean>

    /**
     * Combine ALL predicates of a filter
     */
    fun combinePredicates(currentValues: List<*>): Predicate

    /**
     * Combined source data of all filters
     */
    fun observeValues(): Observable<List<*>>
}
