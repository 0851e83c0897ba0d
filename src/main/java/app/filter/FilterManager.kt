package app.filter

import filter2.FilterValue
import io.reactivex.Observable as r_2
import timing.CountItem

/**
 * Holds a group of filters and exposes their selections, combined predicate and change state as
 * streams.
 */
interface FilterManager {
    fun observeSelectedItems(): r_2<List<CountItem>>
    fun setValues(values: List<FilterValue<*>>)
    fun getFilters(): List<FilterDefinition<*,*>>
    fun getId(): String
    fun observeFilter(): r_2<Predicate>
    fun allValues(): r_2<List<*>>

    /**
     * Whether the filter has been changed from its default values
     */
    fun observeChanged(): r_2<Boolean>

    /**
     * Combine ALL predicates of a filter
     */
    fun combinePredicates(currentValues: List<*>): Predicate

    /**
     * Combined source data of all filters
     */
    fun observeValues(): r_2<List<*>>
}
