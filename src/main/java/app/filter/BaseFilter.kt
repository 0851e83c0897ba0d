package app.filter

import schedule2.DefaultScheduleConfig as DefaultFilterConfig
import schedule2.FilterConfig
import filter.FilterSource
import filter.FilterStore
import filter2.FilterValue
import io.reactivex.Observable
import timing.CountItem

typealias Predicate = (CountItem) -> Boolean

/**
 * Base filter implementation - combines the predicates of its filters
 */
abstract class BaseFilter(
    private val filterId: String,
    protected open val filterRepo: FilterSource = FilterStore(filterId),
    protected open val config: FilterConfig = DefaultFilterConfig()
) : FilterManager {

    /**
     * @param values list of selected values for each filter item
     */
    override fun setValues(values: List<FilterValue<*>>) {
        // Publishes the values to the repository, which pushes them to observeFilter and
        // observeChanged.
        filterRepo.publishValues(values)
    }

    override fun getId(): String {
        return filterId
    }

    /**
     * Observe combined predicate as filter changes
     */
    override fun observeFilter(): Observable<Predicate> {
        // Observe values and create predicate function
        return allValues()
            .map { values ->
                combinePredicates(values)
            }
    }

    /**
     * Each filter's default from getSourceItems is passed in the getFilters order, so index i of
     * the emitted list belongs to filter i.
     */
    override fun allValues(): Observable<List<*>> {
        return filterRepo.observeFilters(
            getFilters().map { filter ->
                FilterValue(
                    filterName = filter.getId(),
                    value = filter.getSourceItems(),
                )
            }
        ).distinctUntilChanged()
    }

    /**
     * Observe if anything has changed in the filter data compared to the defaults
     */
    override fun observeChanged(): Observable<Boolean> {
        // This switches the repository's selected filter as a side effect before observing, so
        // calling it changes what later reads see.
        if (!config.isPersistent()) {
            // Not persistent: work on the temporary session filter
            filterRepo.selectFilter("SessionTemporalFilter")
        }

        return allValues().map { valueList ->
            val selectedValues = getFilters().map { filter ->
                filter.getSourceItems()
            }
            // Compares the whole list positionally; any single value differing from its default
            // counts as changed.
            valueList != selectedValues
        }
    }

    /**
     * Combine multiple predicates using AND logic
     */
    override fun combinePredicates(currentValues: List<*>): Predicate {
        // Values are read by index, so currentValues must be at least as long as the filter list
        // and in the same order. reduce throws when there are no filters.
        return getFilters()
            .mapIndexed { index, filter -> filter.createPredicate(currentValues[index]) }
            .reduce { acc, predicate ->
                { value -> acc(value) && predicate(value) }
            }
    }

    protected abstract fun createFilters(): List<FilterDefinition<*, *>>

    /**
     * Get all filters with deduplication by ID.
     * If createFilters() returns the same filter (same ID) multiple times,
     * only the first one is kept.
     */
    override fun getFilters(): List<FilterDefinition<*, *>> {
        // createFilters runs on every call, so it should be cheap and give the same order each
        // time, or the value indexes stop matching filters.
        return createFilters()
            .distinctBy { it.getId() }
    }

    /**
     * Get source data streams from all filters
     */
    override fun observeValues(): Observable<List<*>> {
        // Emits the source data of all filters together as one list in filter order.
        return Observable.combineLatest(
            getFilters().map { filter -> filter.getSourceData() }
        ) { it.toList() }
    }
}
