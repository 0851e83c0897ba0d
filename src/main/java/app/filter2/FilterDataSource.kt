/*
 * Merges a FilterManager's selections and available values into one list of FilterViewModel items.
 * combineLatest emits once both streams have emitted, then again on every emission from either
 * stream. Selections and values are paired by index and matched to getFilters() by that same
 * index. Example: with three filters whose second selection is null, the result has two items, so
 * list positions stop matching filter indexes.
 */
package app.filter2

import app.filter.FilterDefinition
import app.filter.FilterManager
import filter3.FilterViewModel
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables

open class FilterDataSource {

    open fun combineFilters(useCase: FilterManager): Observable<List<FilterViewModel>>{
        return Observables.combineLatest(
                useCase.observeValues(),
                useCase.allValues(),
                { selections, values ->
                    val from = selections.zip(values)
                    val to = useCase.getFilters()
                    to.mapIndexedNotNull { index: Int, constraints: FilterDefinition<*, *> ->
                        val state = from[index].first
                        val source = from[index].second
                        if (state == null || source == null) {
                            null
                        } else {
                            FilterViewModel(
                                    constraints.getTitle()
                                    , constraints.getSelectionType()
                                    , constraints.getId()
                                    , state, source)
                        }
                    }
                })

    }
}
