/*
 * Drives the schedule screen. The first intent, a no-op, loads the schedule; later intents change
 * the time position or auth state, or run an action. Each intent becomes ScheduleAction results on
 * the io scheduler. Loading shares one fetch of timed entries between a list of days and a
 * filtered, transformed list of pages, and it combines the latest value of each. Executed actions
 * go to the shared filter state, and the enabled ones also go back to the view as take-over
 * actions.
 */
package app.schedule.viewmodel

import app.action.Action
import app.actions2.ActionExecutor
import app.actions.ActionComponent
import app.actions.isEnabled
import deeplink.ParsedRoute
import app.schedule.ScheduleAppComponent
import match.action.MatchAction
import java.time.ZonedDateTime
import app.schedule.model.ScheduleDataViewModel
import app.schedule2.NowPositionFinder
import app.schedule2.PositionIntent
import app.schedule2.PositionManager
import app.state.ScheduleAction
import app.state.ScheduleViewState

open class ScheduleViewModel(
    actionComponent: ActionComponent,
    scheduleAppComponent: ScheduleAppComponent,
    transformer: ScheduleTransformer
) : BaseScheduleViewModel(scheduleAppComponent, transformer) {

    private var disposable: io.reactivex.disposables.Disposable? = null
    private val actionTarget = actionComponent.actionRegistry
    /**
     * The filter state both observes executed actions and transforms the page stream, so it lives
     * as long as this view model and is disposed in onCleared.
     */
    private val scheduleState = scheduleAppComponent.buildFilterState()

    private val actionModelSource: ActionExecutor = actionComponent.executor

    /**
     * NoOpAction is the intent the base stream starts with, and here it triggers loadSchedule.
     */
    final override var initialIntent: MatchAction = MatchAction.NoOpAction
        private set

    override var initialState: ScheduleViewState = ScheduleViewState(loading = true)

    override fun getIntentState(): MatchAction = initialIntent

    override fun getViewState(): ScheduleViewState = initialState

    protected open fun invokeAction(actionModel: Action): io.reactivex.Observable<ScheduleAction> {
        // autoConnect(2) holds off the execution until both the filter state and the caller's
        // chain subscribe, so the action runs once and both receive its results.
        val actions = actionModelSource.execute(actionModel)
            .publish()
            .autoConnect(2)
        actions.subscribe(scheduleState)
        return actions
            .filter { isActionForComponent(it) }
            .map { toActionViewState(it) }
            .onErrorResumeNext(io.reactivex.Observable.empty())
    }

    private fun isActionForComponent(action: Action): Boolean =
        actionTarget.isEnabled(action)

    private fun toActionViewState(action: Action): ScheduleAction =
        ScheduleAction.AddTakeOverAction(action)

    protected open fun loadSchedule(): io.reactivex.Observable<ScheduleAction> {
        val sessionTypeSource = scheduleAppComponent.createFilterGroup()
        val eventTypeUseCase = scheduleAppComponent.createFilterCollection()
        val statusListUseCase = scheduleAppComponent.createScreen(initialState.initializer?.filter)
        val filterModel = scheduleAppComponent.createFilterModel()
        val filterCache = scheduleAppComponent.filterCache
        // replay(1).autoConnect() makes the day branch and the page branch share one fetch, and
        // the last value is replayed to the branch that subscribes second.
        val allTemporalItems = sessionTypeSource.fetchTypes().replay(1).autoConnect()
        val allDays = allTemporalItems
            .compose(filterModel)
            .map { items ->
                items.map { transformer.transformEventDay(it) }
            }
        val allPages = allTemporalItems
            .compose(eventTypeUseCase)
            .compose(scheduleState)
            .compose(statusListUseCase)
            .compose(transformer.pagesTransformer())

        // combineLatest emits only after both branches have produced a value. An empty page list,
        // which transformPages returns when no page has items, becomes Idle instead of Data.
        return io.reactivex.rxkotlin.Observables.combineLatest(allPages, allDays).map { (pages, days) ->
            when {
                pages.isEmpty() -> ScheduleAction.Idle()
                else -> ScheduleAction.Data(
                    ScheduleDataViewModel(
                        days,
                        pages
                    ),
                    createTimeContext(null),
                    filterCache.getAuthState()
                )
            }
        }.startWith(ScheduleAction.Loading())
            .onErrorReturn { ScheduleAction.Error(it) }
    }

    protected open fun handleStateChange(intent: MatchAction.AuthChange): io.reactivex.Observable<ScheduleAction> =
        io.reactivex.Observable.just(ScheduleAction.AuthStateChange(intent.state))

    protected open fun handleNextAction(
        intent: MatchAction.ConsumeTakeOverAction
    ): io.reactivex.Observable<ScheduleAction> {
        return invokeAction(intent.nextAction).startWith(
            ScheduleAction.TakeOverActionConsumed(
                intent.takeOverAction
            )
        )
    }

    /**
     * defer reads the current time when the stream is subscribed, not when this method is called.
     */
    protected open fun handlePositionChange(intent: MatchAction.UpdatePosition): io.reactivex.Observable<ScheduleAction> =
        io.reactivex.Observable.defer { deferPositionChange(intent) }

    private fun deferPositionChange(intent: MatchAction.UpdatePosition): io.reactivex.Observable<ScheduleAction> {
        return io.reactivex.Observable.just(
            ScheduleAction.Position(createTimeContext(intent.position))
        )
    }

    override fun handleIntent(intent: MatchAction): io.reactivex.Observable<ScheduleAction> {
        return when (intent) {
            is MatchAction.NoOpAction -> loadSchedule()
            is MatchAction.UpdatePosition -> handlePositionChange(intent)
            is MatchAction.AuthChange -> handleStateChange(intent)
            is MatchAction.Action -> invokeAction(intent.actionModel)
            is MatchAction.ConsumeTakeOverAction -> handleNextAction(intent)
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
    }

    /**
     * The current time is taken in the reporter's time zone. A null intent leaves the position to
     * be found from that time.
     */
    protected open fun createTimeContext(intent: PositionIntent?): PositionManager {
        val now = ZonedDateTime.now(scheduleAppComponent.createReporter().timeZone)
        return PositionManager(NowPositionFinder(now), intent)
    }

    override fun onCleared() {
        super.onCleared()
        scheduleState.dispose()
        disposable?.dispose()
    }

    /**
     * The route is kept in initialState. loadSchedule later reads the route's filter, so this must
     * run before the view state stream is first accessed.
     */
    override fun initialize(route: ParsedRoute) {
        initialState = getViewState().copy(initializer = route)
    }
}
