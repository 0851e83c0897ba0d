/*
 * Turns intents into one shared stream of view states. A subclass supplies a starting intent, a
 * starting state and a mapping from each intent to ScheduleAction results, and each result is
 * folded into the previous state with reduce. The stream is built on first access and replays its
 * latest state to new subscribers. Its upstream connection is kept so that onCleared can end it.
 */
package app.schedule.viewmodel

import deeplink.ParsedRoute
import app.schedule.ScheduleAppComponent
import match.action.MatchAction
import mvi.BaseViewModel
import app.state.ScheduleAction
import app.state.ScheduleViewState

abstract class BaseScheduleViewModel(
    protected val scheduleAppComponent: ScheduleAppComponent,
    protected val transformer: ScheduleTransformer,
) : BaseViewModel<MatchAction, ScheduleViewState, ScheduleAction>() {

    private var viewStateDisposable: io.reactivex.disposables.Disposable? = null

    /**
     * getIntentState and getViewState are read only on first access, so initialize must run before
     * then to change the starting state.
     */
    open val scheduleViewState: io.reactivex.Observable<ScheduleViewState> by lazy {
        getIntentSource()
            .startWith(getIntentState())
            .flatMap { handleIntent(it) }
            .scan(getViewState()) { previousState, currentState ->
                currentState.reduce(previousState)
            }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .replay(1)
            .autoConnect(1) {
                // autoConnect(1) subscribes upstream when the first observer arrives, and it hands
                // over the disposable that onCleared releases.
                viewStateDisposable = it
            }
    }

    override fun onCleared() {
        super.onCleared()
        viewStateDisposable?.dispose()
    }

    abstract fun initialize(route: ParsedRoute)

    abstract fun getIntentState(): MatchAction

    abstract fun getViewState(): ScheduleViewState

    abstract fun handleIntent(intent: MatchAction): io.reactivex.Observable<ScheduleAction>

    /** The intents sent with sendIntent. */
    protected open fun getIntentSource(): io.reactivex.Observable<MatchAction> = intentSubject

    override fun loadData(intent: MatchAction): io.reactivex.Observable<ScheduleAction> = handleIntent(intent)
}
