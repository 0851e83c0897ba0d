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

/**
 * Turns MatchEvent intents into partial ScheduleListAction updates and folds them, through each
 * action's reduce, into one ScheduleListViewState stream.
 */
open class SessionsViewModel(
    actionComponent: ActionComponent,
    private val scheduleAppComponent: ScheduleAppComponent,
    private val transformer: ScheduleTransformer

) : BaseViewModel<MatchEvent, ScheduleListViewState, ScheduleListAction>() {

    private val actionRepo: ActionRegistry = actionComponent.actionRegistry()
    /**
     * Created once per view model and disposed in onCleared, so every filtered load and action
     * invocation feeds this same instance.
     */
    private val allItems: ActionsUseCase<ScheduleItemDetail> = scheduleAppComponent.buildFilterState()
    private val actionInvocationUseCase: ActionExecutor = actionComponent.actionExecutor()

    /**
     * Holds the connection of the replayed state stream so onCleared can cut it; set only when the
     * first subscriber connects.
     */
    private var activeDisposable: kx.b_2? = null
    /**
     * Read only when sessionsViewState is first built, so a filter applied after that has no
     * effect on the initial intent.
     */
    open var pendingIntent: MatchEvent = MatchEvent.ResetEvent
    private var initialState: ScheduleListViewState = ScheduleListViewState(loading = true, data = null)

    /**
     * An empty result maps to Reset rather than Data with an empty list.
     */
    private fun toSessionsState(sessionList: List<ScheduleItemDetail>): ScheduleListAction {
        val data = if (sessionList.isEmpty()) ScheduleListAction.Reset() else ScheduleListAction.Data(sessionList)
        return data
    }

    /**
     * Loads the sessions matching [filter], runs them through the schedule transformers
     * and maps the result to a partial list state, starting with a loading state.
     */
    protected open fun filteredSessions(filter: SessionFilter): io.reactivex.Observable<ScheduleListAction> {
        // A fresh loader and collection per load, so two loads never share their pipeline.
        val filteredSessionsUseCase = scheduleAppComponent.createFilterLoader()
        val filterCollection = scheduleAppComponent.createFilterCollection()
        return filteredSessionsUseCase
            .getFilteredSessions(filter)
            .s0(1)
            .W0()
            .r(filterCollection)
            .r(allItems)
            .r(ScheduleGrouper())
            .r(transformer.sessionsTransformer())
            .f0 { sessionList -> toSessionsState(sessionList) }
            .z0(ScheduleListAction.Loading())
            .p0 { toErrorState(it) }
    }

    /**
     * ResetEvent maps to an empty stream, so it adds nothing to the reduced state.
     */
    override fun mapIntent(intent: MatchEvent): io.reactivex.Observable<ScheduleListAction> {
        return when (intent) {
            is MatchEvent.ResetEvent -> io.reactivex.Observable.L<ScheduleListAction>()
            is MatchEvent.LoadEvent -> filteredSessions(intent.filter)
            is MatchEvent.ActionEvent -> invokeAction(intent.actionModel)
            is MatchEvent.ConsumeTakeOverEvent -> handleNext(intent)
            is MatchEvent.UpdateListPositionEvent -> handleSetPosition(intent)
        }.G0(jy.a_2.c())
    }

    protected open fun handleNext(intent: MatchEvent.ConsumeTakeOverEvent): io.reactivex.Observable<ScheduleListAction> {
        // The consumed marker is emitted first, before any result of running the next action.
        val m = invokeAction(intent.nextAction)
            .z0(ScheduleListAction.TakeOverActionConsumed(intent.takeOverAction))
        return m
    }

    /**
     * Lazy so the initial intent is read on first use, letting applyFilter set it beforehand; the
     * stream replays the last state to later subscribers.
     */
    open val sessionsViewState: io.reactivex.Observable<ScheduleListViewState> by lazy {
        intentSubject
            .z0(getInitialIntent())
            .S { mapIntent(it) }
            .t0(getInitialState()) { previousState, currentState -> currentState.reduce(previousState) }
            .G0(jy.a_2.c())
            .s0(1)
            .Y0(1) { activeDisposable = it }
    }

    /**
     * Parent cleanup runs first, then the shared use case and the state stream connection are
     * released.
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
        val share: io.reactivex.Observable<Action> = actionInvocationUseCase.execute(actionModel)
                .r0()
                .X0(2)
        // Counts as one of the two subscribers the shared stream waits for; the filtered branch
        // below is the second.
        share.b(allItems)
        // Only enabled actions become take-over actions; errors end in an empty stream rather than
        // an error state.
        val action = share.O(::isActionEnabled)
            .f0(::toActionState)
            .n0(io.reactivex.Observable.L())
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

    protected open fun handleSetPosition(intent: MatchEvent.UpdateListPositionEvent): io.reactivex.Observable<ScheduleListAction> {
        val n = io.reactivex.Observable.d0(ScheduleListAction.Position(intent.position))
        return n
    }

    override fun getInitialIntent(): MatchEvent {
        return pendingIntent
    }

    override fun getInitialState(): ScheduleListViewState {
        return initialState
    }

    /**
     * Only sets the intent used at first subscription; it does not trigger a load by itself.
     */
    fun applyFilter(filter:SessionFilter){
        pendingIntent = MatchEvent.LoadEvent(filter)

    }
}
