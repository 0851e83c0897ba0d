/*
 * Creates a FilterViewModel from the registry holder and data source it was given, and throws
 * IllegalArgumentException for any other requested ViewModel class.
 */
package app.filter2

import androidx.lifecycle.ViewModel
import filter.registry.FilterRegistryHolder
import mvi.BaseViewModelFactory

internal open class FilterViewModelFactory(
    protected open val filtersAppComponent: FilterRegistryHolder,
    protected open val transformer: FilterDataSource
) : BaseViewModelFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        if (modelClass == FilterViewModel::class.java) {
            FilterViewModel(filtersAppComponent, transformer)
        } else {
            throw IllegalArgumentException("Unknown ViewModel $modelClass")
        } as T
}
