/*
 * Holds the filter screen's loading flag, data, error and applied flag, and exposes loading as
 * isLoading for LoadableState.
 */
package filter.state

import app.state.LoadableState
import filter3.FilterDataViewModel

data class FilterViewState(
    val loading: Boolean = false,
    override val data: FilterDataViewModel? = null,
    override val error: Throwable? = null,
    val applied: Boolean = false
) : LoadableState<FilterDataViewModel> {
    override val isLoading: Boolean get() = loading
}
