/*
 * Turns filter intents into partial states and folds them into one FilterViewState for the filter
 * screen. Each intent from intentSubject goes through loadData to a handler, and each handler
 * emits PartialFilterViewState actions. filterViewState then scans those actions with reduce,
 * starting from initialState, and replays the latest result. The active FilterManager is held in
 * useCase and replaced by switchFilterGroup. Until a group has been found, loadFilters and
 * selectFilterValue emit an Error state. The subscription created on the first observation of
 * filterViewState is disposed in onCleared.
 */
package app.filter2

import app.filter.FilterManager
import filter.intent.FilterIntent
import filter3.FilterViewModel as FilterEntryViewModel
import filter3.FilterDataViewModel
import filter.registry.FilterRegistryHolder
import filter.state.FilterViewState
import filter.state.FilterAction as PartialFilterViewState
import filter2.FilterValue
import mvi.BaseViewModel
import timing.CountItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables

open class FilterViewModel(
    protected open val filtersAppComponent: FilterRegistryHolder,
    protected open val transformer: FilterDataSource
): BaseViewModel<FilterIntent, FilterViewState, PartialFilterViewState>() {

    protected fun setSubscription(value: Disposable?) {
        subscription = value
    }

    /**
     * Assigned once, through setSubscription, when autoConnect connects filterViewState; onCleared
     * disposes it.
     */
    private var subscription: Disposable? = null

    /**
     * Stays null until switchFilterGroup finds a filter for an id. Most handlers read it when they
     * are called, but applyFilters reads it only when its Save lambda runs.
     */
    protected open var useCase: FilterManager? = null

    override val initialIntent: FilterIntent.Initial = FilterIntent.Initial
    override val initialState: FilterViewState = FilterViewState(true)

    override fun loadData(intent: FilterIntent): io.reactivex.Observable<PartialFilterViewState> =
        when (intent) {
            is FilterIntent.SwitchFilterGroup -> switchFilterGroup(intent)
            is FilterIntent.SelectFilterValue -> selectFilterValue(intent)
            is FilterIntent.ChangeFilterValue -> changeFilterValue(intent)
            is FilterIntent.ApplyFilters -> applyFilters()
            is FilterIntent.Initial -> io.reactivex.Observable.just(PartialFilterViewState.Loading())
            is FilterIntent.LoadFilters -> loadFilters()
        }

    override fun onCleared() {
        super.onCleared()
        subscription?.dispose()
    }

    /**
     * Counts the timings that pass the combined predicate of the current filter values: with 10
     * timings and 4 matching, startCount is 10 and filteredCount is 4. The action also carries a
     * lambda that rebuilds the predicate from new values.
     */
    private fun buildFilterState(useCase: FilterManager, triple: Pair<List<FilterEntryViewModel>, List<CountItem>>): PartialFilterViewState {
        val (filters, timings) = triple
        val filterValues = filters.map { it.currentValue }
        val predicate = useCase.combinePredicates(filterValues)

        val startCount = timings.size
        val filteredCount = timings.filter(predicate).size

        return PartialFilterViewState.ApplyFilter(FilterDataViewModel(filters, startCount, filteredCount, timings)) { values ->
            useCase.combinePredicates(values)
        }
    }

    protected open fun loadFilters(): io.reactivex.Observable<PartialFilterViewState> {
        return useCase?.let { s ->
            io.reactivex.Observable.just(
                PartialFilterViewState.UpdateValues(
                    s.getFilters().mapNotNull { it.getSourceItems() }
                )
            )
        } ?: io.reactivex.Observable.just(PartialFilterViewState.Error(Throwable("Use Case is null.")))
    }

    protected open fun selectFilterValue(intent: FilterIntent.SelectFilterValue): io.reactivex.Observable<PartialFilterViewState> {
        return useCase?.let { useCase ->
            io.reactivex.Observable.just(PartialFilterViewState.Count(
                filterIndex = intent.index,
                newValue = intent.value,
                filterPredicate = { currentValues: List<*> -> useCase.combinePredicates(currentValues) }
            ))
        } ?: io.reactivex.Observable.just(PartialFilterViewState.Error(Throwable("Use Case is null.")))
    }

    protected open fun changeFilterValue(intent: FilterIntent.ChangeFilterValue): io.reactivex.Observable<PartialFilterViewState> {
        return io.reactivex.Observable.just(PartialFilterViewState.UpdateFilterState(intent.index, intent.newState))
    }

    protected open fun applyFilters(): io.reactivex.Observable<PartialFilterViewState> {
        // The write is deferred: the lambda runs when the action is reduced and reads useCase at
        // that moment. If useCase is null by then, nothing is saved.
        return io.reactivex.Observable.just(PartialFilterViewState.Save { currentFilters: List<FilterEntryViewModel> ->
            useCase?.let { useCase ->
                useCase.setValues(currentFilters.map {
                    FilterValue(it.name, it.currentValue)
                })
            }
        })
    }

    protected open fun switchFilterGroup(intent: FilterIntent.SwitchFilterGroup): io.reactivex.Observable<PartialFilterViewState> {
        // Choosing the current group again emits nothing, so the running stream keeps going. A
        // null id while no group is set also matches here and returns empty.
        if (useCase?.getId() == intent.id) return io.reactivex.Observable.empty()

        // An unknown or null id leaves useCase null, so later handlers report an Error.
        val updatedUseCase = intent.id?.let { filtersAppComponent.filterRegistry.getFilter(it) }
        useCase = updatedUseCase

        // Rebuilds the state whenever the filter data or the selected items change. The stream
        // stops once a SwitchFilterGroup intent for another id arrives, so the old group stops
        // feeding state after a switch. Loading is emitted first, and errors turn into an Error
        // state instead of ending the flatMap.
        return useCase?.let { useCase ->
                Observables.combineLatest(
                    transformer.combineFilters(useCase),
                    useCase.observeSelectedItems()
                )
                    .takeUntil(intentSubject.filter { it is FilterIntent.SwitchFilterGroup && it.id != useCase.getId() })
                    .map { buildFilterState(useCase, it) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn { toErrorState(it) }
                    .startWith(PartialFilterViewState.Loading())
            } ?: io.reactivex.Observable.just(PartialFilterViewState.Error(Throwable("Use Case for filter id ${intent.id} not found.")))
        }

    private fun toErrorState(it: Throwable): PartialFilterViewState = PartialFilterViewState.Error(it)

    /**
     * Built lazily on first access, and startWith(initialIntent) emits Loading first. replay(1)
     * hands late subscribers the latest state, and autoConnect(1) connects on the first
     * subscriber, passing the Disposable to setSubscription.
     */
    val filterViewState : io.reactivex.Observable<FilterViewState> by lazy {
        intentSubject.startWith(initialIntent)
            .flatMap { loadData(it) }
            .scan(initialState) { lastState, action ->
                action.reduce(lastState)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .replay(1)
            .autoConnect(1) { setSubscription(it) }
    }
}
