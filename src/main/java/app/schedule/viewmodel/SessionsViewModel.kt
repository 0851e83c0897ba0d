/*
 * Drives the schedule list as an MVI loop: loadData turns each MatchEvent intent into a stream of
 * ScheduleListAction results, and sessionsViewState folds them into one ScheduleListViewState,
 * starting from a loading state. Load intents run the filtered session pipeline, while Action and
 * take-over intents execute actions whose results also feed allItems. The first intent is read
 * only when sessionsViewState is first accessed, so applyFilter must be called before then.
 */
package app.schedule.viewmodel

import app.action.Action
import app.action.ActionRegistry
import app.actions.ActionComponent
import app.actions.isEnabled
import app.actions2.ActionExecutor
import app.actions2.ActionsUseCase
import app.filter.SessionFilter
import app.schedule.ScheduleAppComponent
import app.schedule3.ScheduleGrouper
import app.state.ScheduleListAction
import app.state.ScheduleListViewState
import match.action.MatchEvent
import mvi.BaseViewModel
import schedule.ScheduleItemDetail

open class SessionsViewModel(
    actionComponent: ActionComponent,
    private val scheduleAppComponent: ScheduleAppComponent,
    private val transformer: ScheduleTransformer

) : BaseViewModel<MatchEvent, ScheduleListViewState, ScheduleListAction>() {

    private val actionRepo: ActionRegistry = actionComponent.actionRegistry
    private val allItems: ActionsUseCase<ScheduleItemDetail> = scheduleAppComponent.buildFilterState()
    private val actionInvocationUseCase: ActionExecutor = actionComponent.executor

    /**
     * Holds the upstream connection made when sessionsViewState gets its first subscriber;
     * onCleared disposes it.
     */
    private var activeDisposable: io.reactivex.disposables.Disposable? = null
    /**
     * ResetEvent yields no results, so if no filter is applied the state stays at initialState
     * with loading set.
     */
    open var pendingIntent: MatchEvent = MatchEvent.ResetEvent
    override var initialState: ScheduleListViewState = ScheduleListViewState(loading = true, data = null)

    private fun toSessionsState(sessionList: List<app.schedule.model.ScheduleItem>): ScheduleListAction {
        // An empty list maps to Reset rather than to Data with no items.
        val data = if (sessionList.isEmpty()) ScheduleListAction.Reset() else ScheduleListAction.Data(sessionList)
        return data
    }

    /**
     * Loads the sessions matching [filter], runs them through the schedule transformers
     * and maps the result to a partial list state, starting with a loading state.
     */
    protected open fun filteredSessions(filter: SessionFilter): io.reactivex.Observable<ScheduleListAction> {
        val filteredSessionsUseCase = scheduleAppComponent.createFilterLoader()
        val filterCollection = scheduleAppComponent.createFilterCollection()
        // replay(1).autoConnect() starts the query on first subscription and keeps the latest
        // emission for later subscribers; errors anywhere downstream become a single Error action.
        return filteredSessionsUseCase
            .getFilteredSessions(filter)
            .replay(1)
            .autoConnect()
            .compose(filterCollection)
            .compose(allItems)
            .compose(ScheduleGrouper())
            .compose(transformer.sessionsTransformer())
            .map { sessionList -> toSessionsState(sessionList) }
            .startWith(ScheduleListAction.Loading())
            .onErrorReturn { toErrorState(it) }
    }

    /**
     * Every result stream is subscribed on the io scheduler. The when has no else branch, so a new
     * MatchEvent subtype needs its own branch here.
     */
    override fun loadData(intent: MatchEvent): io.reactivex.Observable<ScheduleListAction> {
        return when (intent) {
            is MatchEvent.ResetEvent -> io.reactivex.Observable.empty<ScheduleListAction>()
            is MatchEvent.Load -> filteredSessions(intent.filter)
            is MatchEvent.Action -> invokeAction(intent.actionModel)
            is MatchEvent.ConsumeTakeOverAction -> handleNext(intent)
            is MatchEvent.UpdateListPosition -> handleSetPosition(intent)
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
    }

    protected open fun handleNext(intent: MatchEvent.ConsumeTakeOverAction): io.reactivex.Observable<ScheduleListAction> {
        // TakeOverActionConsumed is emitted before any results of the next action, so the reducer
        // applies the consumption first.
        val m = invokeAction(intent.nextAction)
            .startWith(ScheduleListAction.TakeOverActionConsumed(intent.takeOverAction))
        return m
    }

    /**
     * flatMap merges result streams, so a new intent does not cancel an older one that is still
     * emitting. scan reduces each action onto the previous state, and replay(1).autoConnect(1)
     * shares one upstream, replays the latest state to late subscribers and stores the connection
     * for onCleared.
     */
    open val sessionsViewState: io.reactivex.Observable<ScheduleListViewState> by lazy {
        intentSubject
            .startWith(initialIntent)
            .flatMap { loadData(it) }
            .scan(initialState) { previousState, currentState -> currentState.reduce(previousState) }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .replay(1)
            .autoConnect(1) { activeDisposable = it }
    }

    /**
     * Disposes both allItems and the state connection so no stream keeps running after the view
     * model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        allItems.dispose()
        activeDisposable?.dispose()
    }

    /**
     * Runs [actionModel] and emits its enabled results as take-over actions.
     * The result stream is shared with [allItems] and connects once both have subscribed.
     */
    protected open fun invokeAction(actionModel: Action): io.reactivex.Observable<ScheduleListAction> {
        // If the returned stream is never subscribed, the second subscriber never arrives and the
        // action is never executed.
        val share: io.reactivex.Observable<Action> = actionInvocationUseCase.execute(actionModel)
                .publish()
                .autoConnect(2)
        share.subscribe(allItems)
        val action = share.filter(::isActionEnabled)
            .map(::toActionState)
            .onErrorResumeNext(io.reactivex.Observable.empty())
        return action
    }

    private fun toErrorState(it: Throwable): ScheduleListAction {
        val error = it.let(ScheduleListAction::Error)
        return error
    }

    private fun isActionEnabled(it: Action): Boolean {
        return actionRepo.isEnabled(it)
    }

    private fun toActionState(it: Action): ScheduleListAction {
        return ScheduleListAction.AddTakeOverAction(it)
    }

    protected open fun handleSetPosition(intent: MatchEvent.UpdateListPosition): io.reactivex.Observable<ScheduleListAction> {
        val n = io.reactivex.Observable.just<ScheduleListAction>(ScheduleListAction.Position(intent.position))
        return n
    }

    override val initialIntent: MatchEvent get() {
        return pendingIntent
    }

    /**
     * Only replaces the startup intent; once sessionsViewState has been built, this call has no
     * effect on it.
     */
    fun applyFilter(filter:SessionFilter){
        pendingIntent = MatchEvent.Load(filter)

    }
}
