/*
 * Defines actions whose reduce turns the previous FilterViewState into the next one; every action
 * is Serializable. Error and Loading replace the whole state, ApplyFilter installs loaded data
 * while keeping values already chosen, and UpdateFilterState, UpdateValues and Count edit filters
 * by position, with Count also recounting matching items. Save passes the current filters to a
 * callback and marks the state applied. The filter list, the values list and the predicate's
 * argument list are all read by position, so they must share one order.
 */
package filter.state

import filter3.FilterDataViewModel
import filter3.FilterViewModel
import java.io.Serializable
import mvi.StateReducer
import timing.CountItem

sealed class FilterAction : StateReducer<FilterViewState>(), Serializable {
    /**
     * Builds a fresh state, so data is cleared and applied is reset to false.
     */
    data class Error(private val reason: Throwable) : FilterAction() {
        override fun reduce(previousState: FilterViewState): FilterViewState = FilterViewState(
            loading = false,
            data = null,
            error = reason,
            applied = false
        )
    }

    /**
     * Loading also discards any data and resets applied, so the screen starts from nothing.
     */
    class Loading : FilterAction() {
        override fun reduce(previousState: FilterViewState): FilterViewState = FilterViewState(
            loading = true,
            data = null,
            error = null,
            applied = false
        )
    }

    class ApplyFilter(
        private val filterData: FilterDataViewModel,
        private val filterPredicate: (List<*>) -> (CountItem) -> Boolean
    ) : FilterAction() {
        /**
         * Keeps the previous applied flag, and the values chosen on the screen: the data loads again (as its
         * sessions' extras come in) after a choice, which is then counted on the reloaded items.
         */
        override fun reduce(previousState: FilterViewState): FilterViewState {
            // Values are matched by filter name, not position; with previous filters A=5 and B=x
            // and loaded filters A, B and C, the result keeps A=5 and B=x while C keeps its loaded
            // value. With no previous data the map is empty and all loaded values stand.
            val chosen = previousState.data?.filters.orEmpty().associate { it.name to it.currentValue }
            val filters = filterData.filters.map { loaded -> chosen[loaded.name]?.let { loaded.copy(currentValue = it) } ?: loaded }
            // copy keeps the previous applied flag, and currentCount is the number of countList
            // items that pass the predicate built from the merged values.
            return previousState.copy(
                loading = false,
                data = filterData.copy(filters = filters,
                    currentCount = filterData.countList.filter(filterPredicate(filters.map { it.currentValue })).size),
                error = null
            )
        }
    }

    data class UpdateFilterState(private val index: Int, private val newState: Any) : FilterAction() {
        override fun reduce(previousState: FilterViewState): FilterViewState {
            // Only the filter at index gets the new state; an index outside the list changes
            // nothing, and with no data the state is returned as it was.
            val tempFilters = previousState.data?.filters?.mapIndexed { _index, item ->
                item.takeIf { _index != index } ?: item.copy(state = newState)
            }

            return previousState.copy(
                data = previousState.data?.copy(filters = tempFilters ?: previousState.data.filters)
            )
        }
    }

    data class UpdateValues(private val newValues: List<Any>) : FilterAction() {
        override fun reduce(previousState: FilterViewState): FilterViewState {
            // Each filter takes the value at its own position in newValues and is marked
            // valueUpdated; a newValues list shorter than the filters throws, and any extra values
            // are ignored.
            val tempFilters = previousState.data?.filters?.mapIndexed { index, item ->
                item.copy(
                    currentValue = newValues[index],
                    valueUpdated = true
                )
            }

            return previousState.copy(
                data = previousState.data?.copy(filters = tempFilters ?: previousState.data.filters)
            )
        }
    }

    data class Count(
        private val filterIndex: Int,
        private val newValue: Any,
        private val filterPredicate: (List<*>) -> (CountItem) -> Boolean
    ) : FilterAction() {
        override fun reduce(previousState: FilterViewState): FilterViewState {
            // Unlike UpdateValues, this resets valueUpdated to false on the changed filter.
            val tempFilters = previousState.data?.filters?.mapIndexed { index, item ->
                item.takeIf { index != filterIndex } ?: item.copy(currentValue = newValue, valueUpdated = false)
            }

            return previousState.copy(
                data = previousState.data?.let {
                    // The count applies the predicate built from every filter's current value,
                    // including the new one, to countList.
                    it.copy(
                        filters = tempFilters ?: it.filters,
                        currentCount = it.countList
                            .filter(filterPredicate(tempFilters!!.map { item ->
                                item.currentValue
                            }))
                            .size
                    )
                }
            )
        }
    }

    class Save(private val saveFunc: (List<FilterViewModel>) -> Unit) : FilterAction() {
        override fun reduce(previousState: FilterViewState): FilterViewState {
            // saveFunc runs inside reduce and only when data and filters exist, but applied
            // becomes true either way.
            previousState.data?.filters?.also { saveFunc(it) }

            return previousState.copy(applied = true)
        }
    }
}
